/*
 * Validates RECAP records through the shared ValidacionDetalles loop with one check per record,
 * the establishment-type validator. Each record is labelled by establishment type, identification
 * and RECAP number.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.List;

/**
 * Valida los detalles de RECAP: tipo de establecimiento y razón social.
 */
public class ValidacionRecap extends ValidacionDetalles {

    /**
     * Year and month come first here and the annex number last, whereas ValidacionFideicomisos
     * takes the annex number first.
     */
    public ValidacionRecap(int anio, int mes, long secuencialAnexo, boolean esMicroEmpresa) {
        super(secuencialAnexo, new FechaAnexo(anio, mes), esMicroEmpresa, "RECAP");
    }

    /**
     * The entry point is named validarRecap rather than validar, and it only delegates to
     * validarDetalles.
     */
    public void validarRecap(ContextoErrores ctxErrores, List<UnidadInformacion> recaps) throws ExcepcionErroresExcedidos {
        validarDetalles(ctxErrores, recaps);
    }

    @Override
    protected void validarDetalle(UnidadInformacion recap, AyudanteMensajes mensajes) {
        agregarErrores(mensajes, new TipoEstablecimientoTarjetaValidador().validar(fechaAnexo, recap, esMicroEmpresa));
    }

    @Override
    protected String nombrarDetalle(UnidadInformacion recap) {
        return String.format("--> EL DETALLE DE RECAP DEL ESTABLECIMIENTO [Tipo: %s, %s] CON NUMERO RECAP [%s]",
                recap.getValorIndividual("establecimientoRecap"), recap.getValorIndividual("identificacionRecap"),
                recap.getValorIndividual("numeroRecap"));
    }
}
