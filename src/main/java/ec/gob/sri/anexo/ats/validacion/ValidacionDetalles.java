/*
 * Shared loop for the section validators. Each record gets a fresh AyudanteMensajes, which the
 * subclass's validarDetalle fills. Its list warnings and errors are then moved into the shared
 * ContextoErrores under a header from nombrarDetalle. Subclasses supply those two methods plus a
 * public entry point that calls validarDetalles. When the process stops on an exception, messages
 * from records already processed stay in the context.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Recorre los detalles de una sección como ValidacionAnulados: un AyudanteMensajes por registro,
 * sus mensajes bajo un encabezado que nombra el registro, ExcepcionErroresExcedidos relanzada y
 * cualquier otra falla envuelta en ValidacionATSRuntimeException con el código del anexo.
 */
abstract class ValidacionDetalles {

    /**
     * The logger is created with getClass(), so log entries carry the name of the concrete
     * subclass.
     */
    private final Logger logger = Logger.getLogger(getClass());
    protected final long secuencialAnexo;
    protected final FechaAnexo fechaAnexo;
    protected final boolean esMicroEmpresa;
    private final String seccion;

    protected ValidacionDetalles(long secuencialAnexo, FechaAnexo fechaAnexo, boolean esMicroEmpresa, String seccion) {
        this.secuencialAnexo = secuencialAnexo;
        this.fechaAnexo = fechaAnexo;
        this.esMicroEmpresa = esMicroEmpresa;
        this.seccion = seccion;
    }

    /**
     * Aplica las reglas del registro en mensajes.
     */
    protected abstract void validarDetalle(UnidadInformacion detalle, AyudanteMensajes mensajes);

    /**
     * Inicio del encabezado que nombra el registro, antes de "PRESENTA LOS SIGUIENTES ...".
     */
    protected abstract String nombrarDetalle(UnidadInformacion detalle);

    protected void validarDetalles(ContextoErrores ctxErrores, List<UnidadInformacion> detalles) throws ExcepcionErroresExcedidos {
        try {
            for (UnidadInformacion detalle : detalles) {
                // A fresh helper per record keeps one record's messages out of the next record's
                // blocks.
                AyudanteMensajes mensajes = new AyudanteMensajes();
                validarDetalle(detalle, mensajes);
                if (mensajes.hayAdvertenciasLista()) {
                    // The header warning is added before the record's own warnings, so readers of
                    // the list see it directly above them.
                    ctxErrores.addAdvertenciaLista(new WarningValidacion(nombrarDetalle(detalle) + " PRESENTA LAS SIGUIENTES ADVERTENCIAS:",
                            ErrorValidacion.Severidad.WARN, seccion));
                    ctxErrores.getListaWarningsAcumulados().addAll(mensajes.getContenedorMensajes().getListaWarningsAcumulados());
                }
                if (mensajes.hayErrores()) {
                    // This call adds the block's errors to a running total and throws
                    // ExcepcionErroresExcedidos once the total passes the maximum. The block is
                    // stored before the throw.
                    ctxErrores.addErrorDetalleAnexoValidacion(mensajes.getContenedorMensajes(),
                            String.format("%n%s PRESENTA LOS SIGUIENTES ERRORES:", nombrarDetalle(detalle)));
                }
            }
        } catch (ExcepcionErroresExcedidos e) {
            logger.error(String.format("validar() --> Errores excedidos al validar los detalles de %s del anexo [%d]", seccion, secuencialAnexo), e);
            throw e;
        } catch (Exception e) {
            logger.error(String.format("validar() --> Error al validar los detalles de %s del anexo [%d]", seccion, secuencialAnexo), e);
            throw new ValidacionATSRuntimeException(String.format("Error al validar los detalles de %s del anexo [%d]. Error: %s",
                    seccion, secuencialAnexo, e.getMessage()), e);
        }
    }

    /**
     * Copia los errores del resultado de un validador, si lo hay.
     */
    protected void agregarErrores(AyudanteMensajes mensajes, Optional<AyudanteMensajes> resultado) {
        // Only the error list of the validator's result is copied; its warnings are not carried
        // over. An absent result adds nothing.
        if (resultado.isPresent()) {
            mensajes.errores(resultado.get().getContenedorMensajes().getListaErrores());
        }
    }
}
