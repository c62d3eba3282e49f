/*
 * Checks batches of voided-document records. Each record's document type must exist in the
 * catalogs, and its start sequence number must not be greater than its end number. Messages for
 * one record are grouped and added to the shared error context under a heading that names its type
 * and range.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.IllegalFieldValueException;

public class ValidacionAnulados {

    private static final Logger logger = Logger.getLogger(ValidacionAnulados.class);
    /**
     * The catalog instance is obtained when the validator is built, and every record's type check
     * reads from it.
     */
    private final UtilCatalogos catalogos = UtilCatalogos.crearInstancia();
    private final long secuencialAnexo;

    public ValidacionAnulados(long secuencialAnexo) {
        this.secuencialAnexo = secuencialAnexo;
    }

    public void validar(ContextoErrores ctxErrores, List<UnidadInformacion> compAnulados) throws ExcepcionErroresExcedidos {
        try {
            for (UnidadInformacion anulado : compAnulados) {
                AyudanteMensajes mensajes = new AyudanteMensajes();

                String tipoComprobante = (String) anulado.getValorIndividual("tipoComprobante");
                if (!catalogos.existeSecuencialComprobante(tipoComprobante)) {
                    mensajes.error("El TIPO DE COMPROBANTE ANULADO reportado [%s] no corresponde a un tipo autorizado.", tipoComprobante);
                }
                String secuencialInicio = (String) anulado.getValorIndividual("secuencialInicio");
                String secuencialFin = (String) anulado.getValorIndividual("secuencialFin");
                // The comparison is numeric through BigDecimal, so "9" is lower than "10" and
                // "010" equals "10"; a start of 100 and an end of 99 gives the error. A null or
                // non-numeric value throws and ends up in the general handler below.
                if ((new BigDecimal(secuencialInicio)).compareTo(new BigDecimal(secuencialFin)) > 0) {
                    mensajes.error("El NUMERO SECUENCIAL INICIAL [%s] de los comprobantes de TIPO [%s] es posterior al NUMERO SECUENCIAL FINAL [%s].", secuencialInicio, tipoComprobante, secuencialFin);
                }

                if (mensajes.hayErrores()) {
                    ctxErrores.addErrorDetalleAnexoValidacion(mensajes.getContenedorMensajes(),
                            String.format("%n--> EL DETALLE DE COMPROBANTES ANULADOS DE TIPO [%S], CON SECUENCIAL INICIAL [%S] Y SECUENCIAL FINAL [%S] PRESENTA LOS SIGUIENTES ERRORES:", tipoComprobante, secuencialInicio, secuencialFin));
                }
            }
        } catch (ExcepcionErroresExcedidos e) {
            logger.error(String.format("validar() --> Errores excedidos al validar los detalles de COMPROBANTES ANULADOS del anexo [%d]", secuencialAnexo), e);
            throw e;
        } catch (IllegalFieldValueException e) {
            AyudanteMensajes mensajes = new AyudanteMensajes();
            mensajes.error(e.getMessage());
            ctxErrores.addErrorDetalleAnexoValidacion(mensajes.getContenedorMensajes(),
                    "FECHA INVALIDA EN COMPRAS");
        } catch (Exception e) {
            logger.error(String.format("validar() --> Error al validar los detalles de COMPROBANTES ANULADOS del anexo [%d]", secuencialAnexo), e);
            throw new ValidacionATSRuntimeException(String.format("Error al validar los detalles de COMPROBANTES ANULADOS del anexo [%d]. Error: %s",
                    secuencialAnexo, e.getMessage()), e);
        }
    }

}
