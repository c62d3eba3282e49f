/*
 * Builds the Spanish messages for duplicated recap records from the recap establishment, receipt
 * type, recap number, credit card and withholding receipt read from a UnidadInformacion. Besides
 * the whole-record message and the section title, it produces a heading for one recap. It also
 * produces an inner message for a repeated income-tax withholding concept. The period is not used.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para el detalle de recap.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesRecaps/local")
public class ProveedorMensajesRecaps implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        // The withholding receipt is shown as establecimiento-puntoEmision-secuencial with its
        // authorization, and cuenta is printed unchanged.
        String mensaje = String.format(
                "* Para el RECAP del ESTABLECIMIENTO [Tipo: %s, %s], con COMPROBANTE de TIPO [%s] y NUMERO RECAP [%s] para la TARJETA DE CREDITO [%s], y COMPROBANTE DE RETENCIÓN [%s-%s-%s, Autorizacion: %s] "
                + "existen otros [%d] registros REPETIDOS.", detalle.getValorIndividual("establecimientoRecap"), detalle.getValorIndividual("identificacionRecap"),
                detalle.getValorIndividual("tipoComprobante"), detalle.getValorIndividual("numeroRecap"), detalle.getValorIndividual("tarjetaCredito"),
                detalle.getValorIndividual("establecimiento"), detalle.getValorIndividual("puntoEmision"), detalle.
                getValorIndividual("secuencial"), detalle.getValorIndividual("autorizacion"), cuenta);

        return mensaje;
    }

    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {

        // listaDatos must be non-null, and only the air list is handled. The count is printed as
        // cuenta - 1, so cuenta 4 reads REPETIDA [3] veces. Other names return null.
        if (listaDatos.equals("air")) {
            return String.format("* ** La RETENCIÓN DE IMPUESTO A LA RENTA con CONCEPTO DE RETENCIÓN [%s] se ha reportado REPETIDA "
                    + "[%d] veces.", detalleInterno.getValorIndividual("codRetAir"), cuenta - 1);
        }
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        // The leading %n puts the title on a new line.
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE RECAPS.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {
        // Uses the outer message's key fields in the same order but ends in a colon, so a heading
        // and its duplicate message describe the recap identically.
        return String.format(
                "* Para el RECAP del ESTABLECIMIENTO [Tipo: %s, %s], con COMPROBANTE de TIPO [%s] y NUMERO RECAP [%s] para la TARJETA DE CREDITO [%s], y COMPROBANTE DE RETENCIÓN [%s-%s-%s, Autorizacion: %s]:",
                detallePadre.getValorIndividual("establecimientoRecap"), detallePadre.getValorIndividual(
                "identificacionRecap"), detallePadre.getValorIndividual("tipoComprobante"), detallePadre.
                getValorIndividual("numeroRecap"), detallePadre.getValorIndividual("tarjetaCredito"), detallePadre.
                getValorIndividual("establecimiento"), detallePadre.getValorIndividual("puntoEmision"), detallePadre.
                getValorIndividual("secuencial"), detallePadre.getValorIndividual("autorizacion"));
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
