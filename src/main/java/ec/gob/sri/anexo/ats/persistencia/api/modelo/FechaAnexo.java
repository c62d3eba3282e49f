package ec.gob.sri.anexo.ats.persistencia.api.modelo;

import org.joda.time.LocalDate;

/**
 * Período (año y mes) que declara un anexo.
 */
public class FechaAnexo {

    private final int anio;
    private final int mes;

    public FechaAnexo(int anio, int mes) {
        this.anio = anio;
        this.mes = mes;
    }

    public int getAnio() {
        return anio;
    }

    public int getMes() {
        return mes;
    }

    /**
     * Primer día del mes del período.
     */
    public LocalDate asLocalDate() {
        return new LocalDate(anio, mes, 1);
    }

    public FechaAnexo sumarMeses(int meses) {
        LocalDate fecha = asLocalDate().plusMonths(meses);
        return new FechaAnexo(fecha.getYear(), fecha.getMonthOfYear());
    }

    /**
     * Verdadero cuando el período empieza en o después del inicio de la normativa.
     */
    public boolean perteneceAlPeriodo(NormativaPeriodos normativa) {
        return !asLocalDate().isBefore(normativa.getFechaInicio());
    }
}
