/*
 * Builds the Spanish messages for duplicated export records, and it is the only one of these
 * providers whose text depends on the declared period. The caller must call setAnioPeriodo and
 * setMesPeriodo on this stateful bean before obtenerMensajeDuplicado. That method compares the
 * start of the period with Constantes.FECHA_2015_03_01 to choose between two message layouts.
 * Inner-list messages and inner headings are not produced and return null.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;
import ec.gob.sri.anexo.ats.validacion.util.Constantes;
import ec.gob.sri.anexo.ats.validacion.util.UtilFechas;

import java.util.Calendar;
import java.util.Date;

import javax.ejb.Stateful;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensajes para el detalle de exportaciones. Guarda el período que fija quien lo llama
 * para usarlo en las llamadas siguientes, por eso es un bean con estado.
 */
@Stateful
@LocalBinding(jndiBinding = "ProveedorMensajesExportaciones/local")
public class ProveedorMensajesExportaciones implements ProveedorMensajes {

    /**
     * Año del anexo.
     */
    private int anioPeriodo;
    /**
     * Mes del anexo.
     */
    private int mesPeriodo;

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        String mensaje;

        // The period fields default to 0 until their setters are called, so the calendar is built
        // from whatever year and month were last set on this bean instance.
        Calendar calendario = UtilFechas.obtenerCalendario(getAnioPeriodo(), getMesPeriodo());
        Date fechaInicioPeriodo = calendario.getTime();

        // Not-before makes the boundary inclusive. A period starting exactly on
        // Constantes.FECHA_2015_03_01 gets the newer layout, and any earlier period gets the older
        // one.
        boolean esAnexoDesdeMarzo2015 = !fechaInicioPeriodo.before(Constantes.FECHA_2015_03_01.getTime());

        if (esAnexoDesdeMarzo2015) {
            // The newer layout adds the client's identification type and number ahead of the
            // export type, receipt type, shipment date and sale receipt.
            mensaje = String.format(
                    "* Para la EXPORTACIÓN con TIPO_ID_CLIENTE [%s] y NUMERO_ID_CLIENTE [%S] de TIPO [%s], "
                    + "con COMPROBANTE de TIPO [%s] del [%s] y COMPROBANTE DE VENTA [%s-%s-%s, Autorizacion: %s], existen "
                    + "otros [%d] registros REPETIDOS.", detalle.getValorIndividual("tpIdClienteEx"), detalle.getValorIndividual("idClienteEx"), detalle.
                    getValorIndividual("exportacionDe"), detalle.getValorIndividual("tipoComprobante"), detalle.getValorIndividual("fechaEmbarque"),
                    detalle.getValorIndividual("establecimiento"), detalle.getValorIndividual("puntoEmision"), detalle.
                    getValorIndividual("secuencial"), detalle.getValorIndividual("autorizacion"), cuenta);

        } else {
            // The older layout has the same fields without the client identification, and cuenta
            // is still printed unchanged.
            mensaje = String.format(
                    "* Para la EXPORTACIÓN de TIPO [%s], con COMPROBANTE de TIPO [%s] del [%s] y COMPROBANTE DE VENTA [%s-%s-%s, "
                    + "Autorizacion: %s], existen otros [%d] registros REPETIDOS.", detalle.getValorIndividual("exportacionDe"), detalle.getValorIndividual("tipoComprobante"),
                    detalle.getValorIndividual("fechaEmbarque"), detalle.getValorIndividual("establecimiento"), detalle.
                    getValorIndividual("puntoEmision"), detalle.getValorIndividual("secuencial"), detalle.getValorIndividual("autorizacion"), cuenta);
        }

        return mensaje;
    }

    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {
        // No aplica.
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE EXPORTACIONES.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {
        // No aplica.
        return null;
    }

    public int getAnioPeriodo() {
        return anioPeriodo;
    }

    @Override
    public void setAnioPeriodo(int anioPeriodo) {
        // Stored for later obtenerMensajeDuplicado calls on the same stateful instance.
        this.anioPeriodo = anioPeriodo;
    }

    public int getMesPeriodo() {
        return mesPeriodo;
    }

    @Override
    public void setMesPeriodo(int mesPeriodo) {
        this.mesPeriodo = mesPeriodo;
    }
}
