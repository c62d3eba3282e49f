/*
 * Collects validation messages for one detail block in a single ErrorDetalleAnexoValidacion, which
 * callers read through getContenedorMensajes. Errors and the two warning collections are kept
 * apart. Text is formatted with a Spanish locale. Errors have no limit; only warnings added one at
 * a time through advertenciaLista stop at 500.
 */
package ec.gob.sri.anexo.ats.validacion.util;

import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Ayudante para registrar fácilmente mensajes en el contenedor interno.
 */
public class AyudanteMensajes {

    /** Máximo número de advertencias a mostrar **/
    private static final int LIMITE_MAXIMO_ADVERTENCIAS = 500;


    /**
     * Locale lowercases the language, so this is Spanish, and numbers follow it: %.2f of 1.5
     * prints 1,50.
     */
    private static final Locale LOCALE_ES = new Locale("ES");

    private final ErrorDetalleAnexoValidacion contenedorMensajes = new ErrorDetalleAnexoValidacion();


    public AyudanteMensajes() {
        super();

    }

    public boolean hayErrores() {
        return !(this.contenedorMensajes.getListaErrores().isEmpty());
    }

    /**
     * The text always goes through String.format, even with no args, so a percent sign must be
     * written as %% to appear as itself.
     */
    public void error(final String formato, final Object... args) {
        this.contenedorMensajes.getListaErrores().add(new ErrorValidacion(
                String.format(LOCALE_ES, formato, args), ErrorValidacion.Severidad.ERROR));
    }

    public void errores(final List<ErrorValidacion> errores) {
        this.contenedorMensajes.getListaErrores().addAll(errores);
    }

    public void advertencias(final Set<WarningValidacion> advertencias) {
        this.contenedorMensajes.getListaWarnings().addAll(advertencias);
    }

    public void advertenciasLista(final List<WarningValidacion> advertencias) {
        this.contenedorMensajes.getListaWarningsAcumulados().addAll(advertencias);
    }

    public boolean hayAdvertencias() {
        return !this.contenedorMensajes.getListaWarnings().isEmpty();
    }

    public boolean hayAdvertenciasLista() {
        return !this.contenedorMensajes.getListaWarningsAcumulados().isEmpty();
    }

    public void advertenciaLista(String etiqueta, final String formato, final Object... args) {
        // The cap counts every accumulated warning, including those added in bulk by
        // advertenciasLista, which has no cap of its own. Once 500 are present, further single
        // warnings are dropped without notice.
        if (this.contenedorMensajes.getListaWarningsAcumulados().size() >= LIMITE_MAXIMO_ADVERTENCIAS) {
            return;
        }
        this.contenedorMensajes.getListaWarningsAcumulados().add(new WarningValidacion(
                String.format(LOCALE_ES, formato, args), ErrorValidacion.Severidad.WARN, etiqueta));
    }

    public ErrorDetalleAnexoValidacion getContenedorMensajes() {
        return this.contenedorMensajes;
    }
}
