/*
 * Validates financial-return records through the shared ValidacionDetalles loop with one check per
 * record, the withheld-party type validator. Each record is labelled by the withheld party's type
 * and identification.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.List;

/**
 * Valida los detalles de rendimientos financieros: tipo y razón social del retenido.
 */
public class ValidacionRendFinancieros extends ValidacionDetalles {

    /**
     * Same argument order as ValidacionRecap: year, month, then annex number. The section label
     * appears in warning headers and logs.
     */
    public ValidacionRendFinancieros(int anio, int mes, long secuencialAnexo, boolean esMicroEmpresa) {
        super(secuencialAnexo, new FechaAnexo(anio, mes), esMicroEmpresa, "RENDIMIENTOS FINANCIEROS");
    }

    /**
     * Delegates directly to the shared loop, which is where ExcepcionErroresExcedidos comes from.
     */
    public void validarRendFinancieros(ContextoErrores ctxErrores, List<UnidadInformacion> rendimientos) throws ExcepcionErroresExcedidos {
        validarDetalles(ctxErrores, rendimientos);
    }

    @Override
    protected void validarDetalle(UnidadInformacion rendimiento, AyudanteMensajes mensajes) {
        agregarErrores(mensajes, new TipoRetenidoRendimientoFinancieroValidador().validar(fechaAnexo, rendimiento, esMicroEmpresa));
    }

    @Override
    protected String nombrarDetalle(UnidadInformacion rendimiento) {
        return String.format("--> EL DETALLE DE RENDIMIENTO FINANCIERO DEL RETENIDO [Tipo: %s, %s]",
                rendimiento.getValorIndividual("retenido"), rendimiento.getValorIndividual("idRetenido"));
    }
}
