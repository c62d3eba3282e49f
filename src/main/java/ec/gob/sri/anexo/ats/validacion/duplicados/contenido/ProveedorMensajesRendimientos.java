/*
 * Builds the Spanish messages for duplicated financial-yield records, keyed by the withheld
 * party's type and identification number. It also gives a heading for one such record and an inner
 * message for a repeated withholding detail. The period setters do nothing.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.contenido;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;

import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Proveedor de mensaje para el detalle de rendimientos financieros.
 */
@Stateless
@LocalBinding(jndiBinding = "ProveedorMensajesRendimientos/local")
public class ProveedorMensajesRendimientos implements ProveedorMensajes {

    @Override
    public String obtenerMensajeDuplicado(UnidadInformacion detalle, int cuenta) {

        // cuenta is printed as given, as the number of other repeated records.
        String mensaje = String.format(
                "* Para el RENDIMIENTO FINANCIERO para el RETENIDO de TIPO [%s] y NUMERO DE IDENTIFICACIÓN [%s] existen otros [%d] registros REPETIDOS.", detalle.
                getValorIndividual("retenido"), detalle.getValorIndividual("idRetenido"), cuenta);

        return mensaje;
    }

    @Override
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion detalleInterno, int cuenta, String listaDatos) {
        // Only the retenciones list is handled, and listaDatos must be non-null. The withholding
        // detail is identified by establishment, emission point, sequential and authorization. The
        // count is cuenta - 1, so cuenta 2 reads REPETIDO [1] veces.
        if (listaDatos.equals("retenciones")) {
            return String.format("* ** El DETALLE DE RETENCIÓN cuyo ESTABLECIMIENTO DE RETENCIÓN [%s], PUNTO DE EMISIÓN [%s], SECUENCIAL [%s] "
                    + "y AUTORIZACION [%s] se ha reportado REPETIDO [%d] veces.", detalleInterno.getValorIndividual("estabRetencion"),
                    detalleInterno.getValorIndividual("ptoEmiRetencion"), detalleInterno.getValorIndividual("secRetencion"),
                    detalleInterno.getValorIndividual("autRetencion"), cuenta - 1);
        }
        // Other list names get null.
        return null;
    }

    @Override
    public String obtenerEncabezado() {
        return String.format("%nSE HAN DETECTADO REGISTROS DUPLICADOS DE RENDIMIENTOS FINANCIEROS.");
    }

    @Override
    public String obtenerEncabezadoInterno(UnidadInformacion detallePadre) {

        // Uses the same key as the outer message but ends in a colon instead of a count.
        return String.format("* Para el RENDIMIENTO FINANCIERO para el RETENIDO de TIPO [%s] y NUMERO DE IDENTIFICACIÓN [%s]:", detallePadre.
                getValorIndividual("retenido"), detallePadre.getValorIndividual("idRetenido"));

    }

    @Override
    public void setAnioPeriodo(int anioPeriodo) {
        //no se aplica
    }

    @Override
    public void setMesPeriodo(int mesPeriodo) {
        //no se aplica
    }

}
