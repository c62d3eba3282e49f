/*
 * Looks through the compensaciones list of each record. For every entry whose tipoCompe is 01, it
 * adds the monto as a BigDecimal to a running total kept in the analyzer context. It never reports
 * a message and always returns absent. The total keeps growing across every record and batch
 * validated with the same context.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

import java.math.BigDecimal;
import java.util.List;

/**
 * Acumula en el contexto del análisis el monto de las compensaciones de la Ley de Solidaridad
 * (tipo "01") de cada venta, para compararlo luego con el de los establecimientos.
 */
public class CompensacionValidador extends Validador {

    private static final String LEY_SOLIDARIDAD = "01";
    /**
     * Context key shared with whatever later reads the accumulated sales total.
     */
    private static final String SUMATORIA_VENTAS = "iva.ventas.detalleVentas.compensaciones.01.monto";

    public CompensacionValidador(Validador sucesor, ContextoAnalizadorAts contexto) {
        super(sucesor, contexto);
    }

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaDeclaracion, UnidadInformacion registro, boolean esMicroEmpresa) {
        List<UnidadInformacion> compensaciones = registro.getListaDatos("compensaciones");
        // Null when the record has no compensaciones element; an empty element gives an empty list
        // and adds nothing.
        if (compensaciones != null) {
            for (UnidadInformacion compensacion : compensaciones) {
                if (LEY_SOLIDARIDAD.equals(compensacion.getValorIndividual("tipoCompe"))) {
                    BigDecimal sumatoria = (BigDecimal) contexto.getAtributo(SUMATORIA_VENTAS);
                    // A missing monto throws NullPointerException and a non-numeric one throws
                    // NumberFormatException. For example, two 01 entries of 1.50 and 2.25 leave a
                    // total of 3.75.
                    BigDecimal monto = new BigDecimal((String) compensacion.getValorIndividual("monto"));
                    // The first amount is stored as is; later ones are added to the stored total.
                    contexto.putAtributo(SUMATORIA_VENTAS, sumatoria == null ? monto : sumatoria.add(monto));
                }
            }
        }
        return Optional.absent();
    }
}
