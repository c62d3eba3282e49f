/*
 * Builds the Spanish text lines that report duplicated purchase records, using the purchase's key
 * fields read by name from a UnidadInformacion. obtenerEncabezado gives the section title, and
 * obtenerMensajeDuplicado reports a purchase repeated as a whole. obtenerEncabezadoInterno and
 * obtenerMensajeDuplicadoInterno report repeats inside one purchase's withholding or reimbursement
 * lists. The bean holds no state, so the period setters do nothing.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para el detalle de compras.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesCompras/local")
public class ProveedorMensajesCompras implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        // The receipt is shown as establecimiento-puntoEmision-secuencial with its authorization,
        // and cuenta is printed unchanged as the number of other repeated records.
        String mensaje = String.format(
                "* Para la COMPRA con SUSTENTO TRIBUTARIO [%s], al PROVEEDOR [%s], con COMPROBANTE [Tipo: %s, %s-%s-%s, Autorizacion: %s], "
                + "existen otros [%d] registros REPETIDOS.", detalle.getValorIndividual("codSustento"), detalle.
                getValorIndividual("idProv"), detalle.getValorIndividual("tipoComprobante"), detalle.
                getValorIndividual("establecimiento"), detalle.getValorIndividual("puntoEmision"), detalle.
                getValorIndividual("secuencial"), detalle.getValorIndividual("autorizacion"), cuenta);

        return mensaje;
    }

    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {

        // listaDatos must be non-null because equals is called on it, and it selects which inner
        // list the repeated entry came from. Inner counts are printed as cuenta - 1, so a
        // withholding concept found 3 times reads REPETIDA [2] veces.
        if (listaDatos.equals("air")) {
            return String.format("* ** La RETENCIÓN DE IMPUESTO A LA RENTA con CONCEPTO DE RETENCIÓN [%s] se ha reportado REPETIDA "
                    + "[%d] veces.", detalleInterno.getValorIndividual("codRetAir"), cuenta - 1);
        } else if (listaDatos.equals("reembolsos")) {
            return String.format("* ** El REEMBOLSO con COMPROBANTE [Tipo: %s, %s-%s-%s, Autorizacion: %s] y FECHA DE EMISIÓN [%s] se ha reportado REPETIDO "
                    + "[%d] veces.", detalleInterno.getValorIndividual("tipoComprobanteReemb"), detalleInterno.getValorIndividual("establecimientoReemb"),
                    detalleInterno.getValorIndividual("puntoEmisionReemb"), detalleInterno.getValorIndividual("secuencialReemb"), detalleInterno.
                    getValorIndividual("autorizacionReemb"), detalleInterno.getValorIndividual("fechaEmisionReemb"),
                    cuenta - 1);
        }
        // Any list name other than air or reembolsos gets null, since no inner message exists for
        // it.
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        // The %n prefix puts a platform line separator before the title, so it starts on a fresh
        // line.
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE COMPRAS.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {
        // Uses the same purchase key as the outer duplicate message, in the same order, but ends
        // in a colon instead of a count.
        return String.format(
                "* Para la COMPRA con SUSTENTO TRIBUTARIO [%s], al PROVEEDOR [%s], con COMPROBANTE [Tipo: %s, %s-%s-%s, Autorizacion: %s]:",
                detallePadre.getValorIndividual("codSustento"), detallePadre.getValorIndividual("idProv"), detallePadre.
                getValorIndividual("tipoComprobante"), detallePadre.getValorIndividual("establecimiento"), detallePadre.
                getValorIndividual("puntoEmision"), detallePadre.getValorIndividual("secuencial"), detallePadre.
                getValorIndividual("autorizacion"));
    }

    /**
     * The purchase messages don't depend on the period, so this bean ignores it.
     */
    @Override
    public void setAnioPeriodo(int anioPeriodo) {
        // No aplica
    }

    @Override
    public void setMesPeriodo(int mesPeriodo) {
        // No aplica
    }
}
