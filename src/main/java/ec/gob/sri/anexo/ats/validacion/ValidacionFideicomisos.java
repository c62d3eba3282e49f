/*
 * Validates trust-fund records through the shared ValidacionDetalles loop with a single check per
 * record, the beneficiary-type validator. Each record is named in the message headers by its trust
 * RUC and the beneficiary's type and identification.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.List;

/**
 * Valida los detalles de fideicomisos: tipo y razón social del beneficiario.
 */
public class ValidacionFideicomisos extends ValidacionDetalles {

    /**
     * Builds the annex date from year and month. The annex number comes first here, unlike in
     * ValidacionRecap and ValidacionRendFinancieros.
     */
    public ValidacionFideicomisos(long secuencialAnexo, int anio, int mes, boolean esMicroEmpresa) {
        super(secuencialAnexo, new FechaAnexo(anio, mes), esMicroEmpresa, "FIDEICOMISOS");
    }

    public void validar(ContextoErrores ctxErrores, List<UnidadInformacion> fideicomisos) throws ExcepcionErroresExcedidos {
        validarDetalles(ctxErrores, fideicomisos);
    }

    @Override
    protected void validarDetalle(UnidadInformacion fideicomiso, AyudanteMensajes mensajes) {
        agregarErrores(mensajes, new TipoBeneficiarioFondoFideicomisoValidador().validar(fechaAnexo, fideicomiso, esMicroEmpresa));
    }

    @Override
    protected String nombrarDetalle(UnidadInformacion fideicomiso) {
        // Missing fields are formatted by %s as the text null rather than causing a failure.
        return String.format("--> EL DETALLE DEL FIDEICOMISO [%s] DEL BENEFICIARIO [Tipo: %s, %s]",
                fideicomiso.getValorIndividual("rucFideicomiso"), fideicomiso.getValorIndividual("tipoBeneficiario"),
                fideicomiso.getValorIndividual("idBeneficiario"));
    }
}
