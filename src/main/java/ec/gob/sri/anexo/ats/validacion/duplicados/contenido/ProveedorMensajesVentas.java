/*
 * Builds the Spanish messages for duplicated sales records, keyed by client identification type
 * and number plus receipt type. Only the whole-record message and the section title are produced.
 * The inner-list methods return null and the period setters do nothing.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para el detalle de ventas.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesVentas/local")
public class ProveedorMensajesVentas implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        // Unlike the other providers' keys, this one shows no receipt number or authorization,
        // only the client and the receipt type. cuenta is printed unchanged.
        String mensaje = String.format("* Para la VENTA al CLIENTE [Tipo: %s, %s], con COMPROBANTE de TIPO [%s], "
                + "existen otros [%d] registros REPETIDOS.", detalle.getValorIndividual("tpIdCliente"), detalle.
                getValorIndividual("idCliente"), detalle.getValorIndividual("tipoComprobante"), cuenta);

        return mensaje;
    }

    /**
     * Sales have no inner lists here, so every call returns null.
     */
    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {
        // No aplica
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE VENTAS.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {
        // No aplica
        return null;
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
