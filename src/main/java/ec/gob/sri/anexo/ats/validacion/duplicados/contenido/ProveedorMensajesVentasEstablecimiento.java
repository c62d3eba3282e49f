/*
 * Builds the Spanish messages for duplicated per-establishment sales records, keyed only by the
 * establishment code. It yields a whole-record message and a section title. The inner-list methods
 * return null and the period setters do nothing.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para el detalle de las ventas por establecimiento.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesVentasEstablecimiento/local")
public class ProveedorMensajesVentasEstablecimiento implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        // codEstab alone identifies the record, so cuenta 1 reads existen otros [1] registros
        // REPETIDOS.
        String mensaje = String.format("* Para la VENTA POR ESTABLECIMIENTO, correspondiente al ESTABLECIMIENTO"
                + " [%s], existen otros [%d] registros REPETIDOS.", detalle.getValorIndividual("codEstab"), cuenta);

        return mensaje;
    }

    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {
        // No aplica
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        // The %n prefix starts the title on a new line.
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE VENTAS POR ESTABLECIMIENTO.");
    }

    /**
     * This record has no inner lists, so null is returned.
     */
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
