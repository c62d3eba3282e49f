package ec.gob.sri.anexo.ats.validacion.util;

import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;

import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Validaciones en común útiles para la implementación de reglas de todos los anexos.
 *
 */
public final class ValidacionesComunes {

    private ValidacionesComunes() {  }

    /**
     * Valida que el valor recibido sea <code>SI</code> o <code>NO</code>. Se ignoran mayúsculas y minúsculas.
     * @param valor El valor a validar
     * @return <code>true</code> en caso de que el valor sea SI, o <code>false</code> en caso de que el
     *         valor sea NO.
     * @throws IllegalArgumentException Si el valor enviado no es ni SI ni NO.
     */
    public static boolean validarSiNo(String valor) throws IllegalArgumentException {
        // A null valor or one with surrounding spaces, such as " SI", matches neither branch and
        // throws.
        if (Constantes.SI.equalsIgnoreCase(valor)) {
            return true;
        } else if (Constantes.NO.equalsIgnoreCase(valor)) {
            return false;
        } else {
            throw new IllegalArgumentException("El valor recibido es '" + valor + "' pero debe ser 'SI' o 'NO'.");
        }
    }

    /**
     * Valida si la fecha ingresada es mayor o igual a la fecha del inicio del periodo y menor al inicio del siguiente periodo
     * @param fecha Fecha que se desea validar
     * @param fechaAnexo Fecha de inicio del periodo
     * @param fechaSiguienteAnexo Fecha de inicio del siguiente periodo
     * @return true si la fecha se encuentra entre el periodo
     */
    public static boolean fechaEnPeriodo(LocalDate fecha, FechaAnexo fechaAnexo, FechaAnexo fechaSiguienteAnexo) {
        // Both FechaAnexo arguments are dereferenced, so neither may be null here. The open-ended
        // case is only reachable through the LocalDate overload.
        return fechaEnPeriodo(fecha, fechaAnexo.asLocalDate(), fechaSiguienteAnexo.asLocalDate());        
    }
    
    /**
     * Half-open range [fechaAnexo, fechaSiguienteAnexo): for 2015-03-01 to 2015-04-01, 2015-03-31
     * is inside and 2015-04-01 is not. A null end means no upper bound.
     */
    public static boolean fechaEnPeriodo(LocalDate fecha, LocalDate fechaAnexo, LocalDate fechaSiguienteAnexo) {
        if (fechaSiguienteAnexo == null) {
            return !(fecha.isBefore(fechaAnexo));
        } else {
            return fecha.isBefore(fechaSiguienteAnexo) && !(fecha.isBefore(fechaAnexo));
        }        
    }
    
    /**
     * Compares to the millisecond, so any time on the last day before fechaInicioSiguientePeriodo
     * still counts as inside the period.
     */
    public static boolean fechaEnPeriodo(Date fecha, Date fechaInicioPeriodo, Date fechaInicioSiguientePeriodo) {
        if (fechaInicioSiguientePeriodo == null) {
            //verifica si la fecha es >= que la fecha de inicio del rango
            return !(fecha.before(fechaInicioPeriodo));
        } else {
            // fecha < fecha inicio siguiente periodo && fecha >= fecha inicio periodo actual
            return fecha.before(fechaInicioSiguientePeriodo) && !(fecha.before(fechaInicioPeriodo));
        }
    }
}
