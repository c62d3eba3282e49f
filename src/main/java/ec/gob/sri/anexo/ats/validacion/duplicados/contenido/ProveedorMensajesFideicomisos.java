/*
 * Builds the Spanish messages for duplicated trust records, keyed by rucFideicomiso and the
 * beneficiary's type and identification. It reports a trust repeated as a whole. Under a heading
 * for one trust, it also reports a value entry repeated within that trust. The period setters do
 * nothing.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para el detalle de fideicomisos.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesFideicomisos/local")
public class ProveedorMensajesFideicomisos implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        String mensaje = String.format(
                "* Para el FIDEICOMISO [%s] asociado al BENEFICIARIO [Tipo: %s, %s] existen otros [%d] registros REPETIDOS.", detalle.
                getValorIndividual("rucFideicomiso"), detalle.getValorIndividual("tipoBeneficiario"), detalle.getValorIndividual("idBeneficiario"), cuenta);

        return mensaje;
    }

    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {

        // Only the fValor list has an inner message, and listaDatos must be non-null since equals
        // is called on it. The count is shown as cuenta - 1, so a value seen twice reads REPETIDO
        // [1] veces.
        if (listaDatos.equals("fValor")) {
            return String.format("* ** El VALOR DEL FIDEICOMISO asociado al TIPO DE FIDEICOMISO [%s] "
                    + "se ha reportado REPETIDO [%d] veces.", detalleInterno.getValorIndividual("tipoFideicomiso"),
                    cuenta - 1);
        }
        // Any other list name yields null.
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE FIDEICOMISOS.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {

        // Uses the same key as the outer message but ends in a colon instead of a count.
        return String.format("* Para el FIDEICOMISO [%s] asociado al BENEFICIARIO [Tipo: %s, %s]:", detallePadre.
                getValorIndividual("rucFideicomiso"), detallePadre.getValorIndividual("tipoBeneficiario"), detallePadre.
                getValorIndividual("idBeneficiario"));
    }

    @Override
    public void setAnioPeriodo(int anioPeriodo) {
        // No aplica
    }

    @Override
    public void setMesPeriodo(int mesPeriodo) {
        // No aplica
    }
}
