package ec.gob.sri.anexo.ats.validacion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Explícitamente sincroniza las operaciones de formato de datos.
 * <p>
 * <strong>Nota:</strong> SimpleDateFormat no es seguro para hilos y es necesario sincronizar llamadas a SimpleDateFormat.
 */
public class ThreadSafeSimpleDateFormat {
    /**
     * The lock is static, so calls are serialised across all instances, not just within one.
     */
    private static final Object bloqueoObjeto = new Object();
    private final DateTimeFormatter formatter;
    private final SimpleDateFormat sdf;

    /**
     * Constructor.
     */
    public ThreadSafeSimpleDateFormat() {
        // Both formatters use day/month/four-digit year, e.g. 05/03/2016. Joda handles parsing and
        // SimpleDateFormat handles formatting.
        this.formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
        this.sdf = new SimpleDateFormat();
        this.sdf.applyPattern("dd/MM/yyyy");
        this.sdf.setLenient(false);
    }

    /**
     * Obtiene el formato en forma de cadena.
     * @param date fecha a formatear.
     * @return la fecha dada como cadena formateada.
     */
    public String format(Date date) {
        synchronized (bloqueoObjeto) {
            return sdf.format(date);
        }
    }

    /**
     * Analiza la cadena en busca de las fechas.
     * @param string la cadena que contiene una fecha potencial.
     * @return objeto {@link Date} que contiene el texto de entrada.
     * @throws ParseException se produce cuando la cadena no se puede analizar la fecha.
     */
    public Date parse(String string) throws ParseException {
        synchronized (bloqueoObjeto) {
            // A malformed text or an out-of-range field becomes a ParseException, always with
            // offset 1.
            try {
                // With no zone given, Joda parses the date in the default time zone.
                DateTime dt = formatter.parseDateTime(string);
                return dt.toDate();
            } catch (IllegalArgumentException e) {
                // Se traduce el error de formato o de campo inválido a ParseException
                throw new ParseException(e.getMessage(), 1);
            }
        }
    }
}
