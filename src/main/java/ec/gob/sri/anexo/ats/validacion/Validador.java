/*
 * Abstract base for record validators that can hold a successor validator and an analysis context,
 * both fixed at construction; subclasses implement validar, which receives the declaration date,
 * one record and a micro-enterprise flag and may return messages.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

public abstract class Validador {

    protected final Validador sucesor;
    protected final ContextoAnalizadorAts contexto;

    /**
     * Successor and context are both null when not given.
     */
    protected Validador() {
        this(null, null);
    }

    protected Validador(Validador sucesor) {
        this(sucesor, null);
    }

    protected Validador(Validador sucesor, ContextoAnalizadorAts contexto) {
        this.sucesor = sucesor;
        this.contexto = contexto;
    }

    public abstract Optional<AyudanteMensajes> validar(FechaAnexo fechaDeclaracion, UnidadInformacion registro,
            boolean esMicroEmpresa);
}
