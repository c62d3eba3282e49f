package ec.gob.sri.anexo.ats.validacion.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utilidades de fechas.
 */
public final class UtilFechas {

    private UtilFechas() {
    }

    /**
     * Calendario a las 00:00:00.000 del primer día del mes (mes contado desde 1).
     */
    public static Calendar obtenerCalendario(int anio, int mes) {
        Calendar calendario = GregorianCalendar.getInstance();
        calendario.clear();
        calendario.set(anio, mes - 1, 1, 0, 0, 0);
        return calendario;
    }
}
