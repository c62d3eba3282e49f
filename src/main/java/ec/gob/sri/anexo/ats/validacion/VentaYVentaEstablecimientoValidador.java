package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.AnalizadorATS;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.excepciones.AnalisisDetallesRuntimeException;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.validacion.util.ArgumentosValidacion;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

import java.math.BigDecimal;

public class VentaYVentaEstablecimientoValidador {

    /**
     * Upper bound on the records requested per call to the analyzer's batch methods.
     */
    private static final int MAXIMO_REGISTROS = 10000;

    private final AnalizadorATS analizador;

    /**
     * Crea una instancia de la clase validadora para ventas y ventas de establecimiento para validar el contenido del Anexo.
     *
     * @param analizador
     *            analizador extendido para acceso persistido con el DOM en memoria
     */
    public VentaYVentaEstablecimientoValidador(AnalizadorATS analizador) {
        this.analizador = analizador;
    }

    /**
     * Recorre los detalles de este tipo buscando problemas de validación.
     *
     * @param cabecera
     *            unidad de información llena con los datos de la cabecera
     * @param argumentosValidacion
     *            argumentos adicionales para la validación
     * @param anio
     *            año del período del anexo
     * @param mes
     *            mes del período del anexo
     * @param esMicroEmpresa
     *            indica si el agente de retención es un micro empresa 
     * @throws ExcepcionErroresExcedidos
     *             en el caso de superar el límite de errores
     */
    public void validar(UnidadInformacion cabecera, ArgumentosValidacion argumentosValidacion, int anio, int mes, boolean esMicroEmpresa) throws ExcepcionErroresExcedidos {
        // Read before analizarVentas runs, so the establishment check uses the value from before
        // the sales details are processed.
        boolean tieneVentas = analizador.isTieneVentas();
        analizarVentas(cabecera, argumentosValidacion, anio, mes, esMicroEmpresa);
        analizarVentasEstablecimientos(tieneVentas, cabecera, argumentosValidacion, anio, mes);
        FechaAnexo fechaAnexo = new FechaAnexo(anio, mes);
        // This check runs only for periods that belong to NormativaPeriodos.JUNIO_2016. The totals
        // are read only after both analysis passes have finished.
        if (fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.JUNIO_2016)) {
            ContextoAnalizadorAts contexto = analizador.getContexto();
            BigDecimal sumatoriaEnVentas = (BigDecimal) contexto.getAtributo("iva.ventas.detalleVentas.compensaciones.01.monto");
            BigDecimal sumatoriaEnEstablecimientos = (BigDecimal) contexto.getAtributo("iva.ventasEstablecimiento.ventaEst.ivaComp");
            // These flags are true when the total is absent or zero, so true means no compensation
            // total was recorded.
            boolean existeCompensacionesSumatoriaEnVentas = sumatoriaEnVentas == null || sumatoriaEnVentas.compareTo(BigDecimal.ZERO) == 0;
            boolean existeCompensacionesSumatoriaEnEstablecimientos = sumatoriaEnEstablecimientos == null || sumatoriaEnEstablecimientos.compareTo(BigDecimal.ZERO) == 0;

            // The XOR reports an error when exactly one side has a nonzero total. For example,
            // 10.00 in sales with null in establishments gives false ^ true. When both sides are
            // present and nonzero, the totals must match. compareTo ignores scale, so 10.0 and
            // 10.00 count as equal. The comparison branch also runs when both are zero, but then
            // it finds no difference.
            if (existeCompensacionesSumatoriaEnVentas ^ existeCompensacionesSumatoriaEnEstablecimientos) {
                AyudanteMensajes resumenErr = new AyudanteMensajes();
                resumenErr.error("\tSi registr\u00f3 compensaciones en ventas para la Ley de Solidaridad, debe tambi\u00e9n registrar"
                        + " el valor correspondiente en establecimientos");
                argumentosValidacion.getContextoErrores().addErrorDetalleAnexoValidacion(resumenErr.getContenedorMensajes(),
                        String.format("%n--> LOS DETALLES DE LA VALIDACI\u00d3N DE " + "IVA, PRESENTAN LOS SIGUIENTES ERRORES:"));
            } else if (sumatoriaEnVentas != null && sumatoriaEnEstablecimientos != null &&
                        sumatoriaEnVentas.compareTo(sumatoriaEnEstablecimientos) != 0) {
                AyudanteMensajes resumenErr = new AyudanteMensajes();
                resumenErr.error("\tLa suma de compensaciones en ventas para la Ley de Solidaridad, debe ser igual a la suma"
                        + " de compensaciones en establecimientos");
                argumentosValidacion.getContextoErrores().addErrorDetalleAnexoValidacion(resumenErr.getContenedorMensajes(),
                    String.format("%n--> LOS DETALLES DE LA VALIDACI\u00d3N DE " + "IVA, PRESENTAN LOS SIGUIENTES ERRORES:"));
            }
            
        }
    }

    /**
     * Analiza que si existen ventas, estas estén informadas correctamente.
     */
    private void analizarVentas(UnidadInformacion cabecera, ArgumentosValidacion argumentosValidacion, int anio, int mes, boolean esMicroEmpresa)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {

        if (analizador.isTieneVentas()) {
            // totalVentas is taken from the header as a String and passed on unchanged.
            ValidacionVentas validacionVentas = new ValidacionVentas(anio, mes, argumentosValidacion.getCodigoAnexo().longValue(),
                    cabecera.getDatosIndividuales().get("totalVentas"), esMicroEmpresa);
            // Details arrive in batches of up to MAXIMO_REGISTROS. Each batch is validated before
            // the next is requested.
            while (analizador.isTieneMasDetalles()) {
                validacionVentas.validarVentas(analizador.getContexto(), argumentosValidacion.getContextoErrores(),
                        analizador.analizarVentas(MAXIMO_REGISTROS));
            }
            // After the last batch, one more call is made with null. Keep it after the loop and
            // before verificarContenido.
            validacionVentas.validarVentas(analizador.getContexto(), argumentosValidacion.getContextoErrores(), null);
            analizador.verificarContenido();
        }
    }

    /**
     * Analiza que si existen ventas de establecimientos, estas estén informadas correctamente.
     */
    private void analizarVentasEstablecimientos(boolean tieneVentas, UnidadInformacion cabecera, ArgumentosValidacion argumentosValidacion, int anio, int mes)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        // A partir del período de Enero de 2013, se requiere que la información de los establecimientos esté informada.
        // En el caso en que no se hayan informado, pero sí se hayan informado ventas, se debe presentar un error en la validación.
        if (tieneVentas && !analizador.isTieneVentasEstablecimiento() && anio >= 2013) {
            AyudanteMensajes resumenErr = new AyudanteMensajes();
            resumenErr.error("\tCuando existan detalles de Ventas debe exitir Ventas Establecimiento.");
            argumentosValidacion.getContextoErrores().addErrorDetalleAnexoValidacion(resumenErr.getContenedorMensajes(),
                    String.format("%n--> LOS DETALLES DE LAS VENTAS DE ESTABLECIMIENTO, PRESENTAN LOS SIGUIENTES ERRORES:"));
        // Si se han informado ventas y ventas de establecimiento para períodos anteriores al de Enero de 2013, se debe presentar un error.
        } else if (tieneVentas && analizador.isTieneVentasEstablecimiento() && anio < 2013) {
            AyudanteMensajes resumenErr = new AyudanteMensajes();
            String periodo = anio + "/" + mes;
            resumenErr.error("\tHa reportado informaci\u00f3n de VENTAS ESTABLECIMIENTOS para el PERIODO [" + periodo + "] ."
                    + "Esta informaci\u00f3n debe reportarse a partir del PERIODO [2013/01].");
            argumentosValidacion.getContextoErrores().addErrorDetalleAnexoValidacion(resumenErr.getContenedorMensajes(),
                    String.format("%n--> LOS DETALLES DE LAS VENTAS DE ESTABLECIMIENTO, PRESENTAN LOS SIGUIENTES ERRORES:"));
        // En otro caso, si existen ventas de establecimiento, se procede a validarlas.
        } else if (analizador.isTieneVentasEstablecimiento()) {
            // Only the year is compared with 2013, so every month of 2013 counts as required. This
            // branch is also reached before 2013 when establishment records exist without sales,
            // because the earlier branches need tieneVentas.
            ValidacionVentasEstablecimiento validaVentasEstabl = new ValidacionVentasEstablecimiento(anio, mes, cabecera.getDatosIndividuales().get(
                    "numEstabRuc"), cabecera.getDatosIndividuales().get("totalVentas"), argumentosValidacion.getCodigoAnexo());
            while (analizador.isTieneMasDetalles()) {
                validaVentasEstabl.validarVentasEstablecimientos(analizador.getContexto(), argumentosValidacion.getContextoErrores(),
                        analizador.analizarVentasEstablecimiento(MAXIMO_REGISTROS));
            }
            validaVentasEstabl.validarVentasEstablecimientos(analizador.getContexto(), argumentosValidacion.getContextoErrores(), null);
            analizador.verificarContenido();
        }
    }
}
