package ec.gob.sri.anexo.ats.persistencia.api.modelo;

import org.joda.time.LocalDate;

/**
 * Períodos a partir de los cuales rige cada cambio normativo del anexo. Ninguno tiene fin.
 */
public enum NormativaPeriodos {

    FECHA_CAMBIO_NUM_SENAE_OCTUBRE_2012(2012, 10),
    MARZO_2015(2015, 3),
    JUNIO_2015(2015, 6),
    ENERO_2016(2016, 1),
    MAYO_2016(2016, 5),
    JUNIO_2016(2016, 6),
    JUNIO_2017(2017, 6);

    private final LocalDate fechaInicio;

    NormativaPeriodos(int anio, int mes) {
        this.fechaInicio = new LocalDate(anio, mes, 1);
    }

    public LocalDate getFechaInicio() {
        return fechaInicio;
    }
}
