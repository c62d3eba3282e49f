/*
 * Builds the Spanish messages for duplicated voided-receipt records, keyed by receipt type,
 * establishment, emission point, sequential range and authorization. Only a whole-record duplicate
 * message and a section title are produced. The inner-list methods return null and the period
 * setters do nothing, so the bean keeps no state.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para los comprobantes anulados.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesComprobantesAnulados/local")
public class ProveedorMensajesComprobantesAnulados implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        // The sequential range is shown as its start and end values, and cuenta is printed as
        // given, so 2 yields existen otros [2] registros REPETIDOS.
        String mensaje = String.format(
                "* Para el registro de COMPROBANTES ANULADOS"
                + " de TIPO [%s], para el ESTABLECIMIENTO [%s] y PUNTO DE EMISIÓN [%s], "
                + "con SECUENCIALES [Inicial: %s, Final: %s] y AUTORIZACION [%s] existen otros [%d] registros REPETIDOS.", detalle.
                getValorIndividual("tipoComprobante"), detalle.getValorIndividual("establecimiento"), detalle.
                getValorIndividual("puntoEmision"), detalle.getValorIndividual("secuencialInicio"), detalle.
                getValorIndividual("secuencialFin"), detalle.getValorIndividual("autorizacion"), cuenta);

        return mensaje;
    }

    /**
     * Voided receipts have no inner lists here, so null is returned for every listaDatos,
     * including null.
     */
    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {
        // No aplica
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE COMPROBANTES ANULADOS.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {
        // No aplica.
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
