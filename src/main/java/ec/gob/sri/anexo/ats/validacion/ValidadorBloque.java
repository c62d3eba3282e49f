/*
 * Generic counterpart of a validator for blocks of type T that holds only an optional successor;
 * the analysis context is passed on each validar call instead of being stored, and the result is
 * an optional message helper.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

public abstract class ValidadorBloque<T> {
    
    protected final ValidadorBloque sucesor;

    protected ValidadorBloque() {
        this(null);
    }

    protected ValidadorBloque(ValidadorBloque sucesor) {
        this.sucesor = sucesor;
    }
    
    public abstract Optional<AyudanteMensajes> validar(FechaAnexo fechaDeclaracion, T unidadInformacion, 
            ContextoAnalizadorAts contexto);
}
