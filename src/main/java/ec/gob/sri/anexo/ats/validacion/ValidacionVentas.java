/*
 * Validates the sales detail records of a monthly annex and reports their errors and warnings into
 * a shared ContextoErrores. validarVentas is the entry point: for each record it runs a fixed
 * chain of checks on one AyudanteMensajes, flushes that helper to the context, then starts the
 * next record with a fresh helper. Across records the instance also keeps a running sum of the
 * sale bases in sumatoriaVentas, adding or subtracting each receipt type by period. The sum is
 * compared with the declared total only on the null-list path of validarVentas. Exceeding the
 * error limit propagates unchanged; any other failure is wrapped with a marker of the step
 * reached.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.catalogos.ItemComprobantesCalculoTotalVentas;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.Constantes;
import ec.gob.sri.anexo.ats.validacion.util.RangosNumericos;
import ec.gob.sri.anexo.ats.validacion.util.UtilFechas;
import ec.gob.sri.anexo.ats.validacion.util.ValidacionesComunes;
import ec.gob.sri.anexo.catalogo.modelo.ItemComprobantesValidacion;
import ec.gob.sri.anexo.catalogo.modelo.ItemSecuencialComprobanteValidacion;
import ec.gob.sri.anexo.catalogo.modelo.SecuencialesTransacciones;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;
import ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The instance holds per-annex state: the running sum, the declared total and the helper handed
 * over by validarMontoIce. One instance should therefore serve a single annex.
 */
public class ValidacionVentas {

	/**
	 * tipoCompe code of the first compensation that validarLeyDeSolidaridadPorPeriodo rejects when
	 * a monto is present.
	 */
	private static final String LEY_SOLIDARIDAD = "01";

	private static final Logger logger = Logger.getLogger(ValidacionVentas.class);

	/**
	 * Used only to render a receipt type's validity date inside an error message.
	 */
	private static final ThreadSafeSimpleDateFormat THREAD_SAFE_SIMPLE_DF = new ThreadSafeSimpleDateFormat();

	/**
	 * Fecha de inicio del siguiente periodo, respecto al actual, esto permite
	 * comprobar que el comprobante este vigente en el periodo actual.
	 */
	private final Date fechaInicioSiguientePeriodo;

	/**
	 * Año que corresponde al anexo a validar
	 */
	private final int anio;

	/**
	 * Mes que corresponde al anexo a validar
	 */
	private final int mes;

	/**
	 * Secuencial del anexo a Validar
	 */
	private final long secuencialAnexo;

	/**
	 * Running sum of the sale bases. It grows or shrinks with each record processed by this
	 * instance and is never reset.
	 */
	private BigDecimal sumatoriaVentas = BigDecimal.ZERO;
	/**
	 * Trimmed declared total, or null when none was given.
	 */
	private final String totalVentas;

	/**
	 * Recomputed from anio and mes before each use. validarVentas reads it for the March 2015 cut
	 * and calcularValorASumarORestarDeRegistroDeVentaPorPeriodo reads it for the period flags.
	 */
	private Date fechaInicioPeriodo;

	/**
	 * Annex period handed to every validator and to the ICE and solidarity checks.
	 */
	private FechaAnexo fechaDeclaracion;

	/**
	 * Numeric form of totalVentas. It stays zero when the total is null or blank, so a missing
	 * total is compared as 0.
	 */
	private BigDecimal totalVentasBigDec = BigDecimal.valueOf(0);

	/**
	 * Hand-off slot: validarMontoIce stores its helper here and validarVentas reads it right after
	 * the call.
	 */
	private AyudanteMensajes resumenErrTotal;

	/**
	 * Passed unchanged to the emission type, payment form and compensation validators.
	 */
	private final boolean esMicroEmpresa;

	/**
	 * Builds the annex date and the date one month after the calendar for anio and mes. A
	 * non-blank total that is not a valid decimal makes the BigDecimal constructor throw here.
	 */
	public ValidacionVentas(final int anio, final int mes, final long secuencialAnexo, final String totalVentas,
							final boolean esMicroEmpresa) {
		this.anio = anio;
		this.mes = mes;
		this.fechaDeclaracion = new FechaAnexo(anio, mes);
		this.secuencialAnexo = secuencialAnexo;
		// totalVentas puede venir null
		this.totalVentas = totalVentas == null ? null : totalVentas.trim();
		// Adding one month gives the limit that validarTipoComprobante compares receipt validity
		// dates against.
		Calendar calendario = UtilFechas.obtenerCalendario(anio, mes);
		calendario.add(Calendar.MONTH, 1);
		fechaInicioSiguientePeriodo = calendario.getTime();
		if (this.totalVentas != null && !this.totalVentas.isEmpty()) {
			this.totalVentasBigDec = new BigDecimal(this.totalVentas);
		}
		this.esMicroEmpresa = esMicroEmpresa;
	}

	/**
	 * Leaves year, month and sequence at zero, with no annex date and no next-period date. The
	 * public helpers validarParteRelacionadaVentas, validarMontoIce and
	 * validarLeyDeSolidaridadPorPeriodo take their period from parameters instead.
	 */
	public ValidacionVentas() {
		this.anio = 0;
		this.mes = 0;
		this.totalVentas = "";
		this.secuencialAnexo = 0;
		this.fechaInicioSiguientePeriodo = null;
		this.esMicroEmpresa = false;
	}

	/**
	 * Works in two modes. With a record, it folds that record's bases into sumatoriaVentas. With
	 * null, it compares the sum so far against the declared total. Before 2013 it does neither and
	 * returns the helper untouched.
	 */
	private AyudanteMensajes sumarVentasPorTipoComprob(final UnidadInformacion unidadVenta,
			final AyudanteMensajes resumenErr) throws ExcepcionErroresExcedidos {
		if (anio >= 2013) {
			// Null means there is no record, so the accumulated sum is checked instead of
			// extended.
			if (unidadVenta == null) {
				if (sumatoriaVentas.compareTo(totalVentasBigDec) != 0) {
					// When RangosNumericos accepts the pair within Constantes.UNO, the mismatch is
					// only a list warning; otherwise it becomes an error.
					if (RangosNumericos.valorEnRango(sumatoriaVentas, totalVentasBigDec, Constantes.UNO)) {
						resumenErr.advertenciaLista("totalVentas",
								"El valor de TOTAL DE VENTAS [%s] no es igual a la sumatoria de las VENTAS [%s]",
								Constantes.FORMATO_DECIMAL.format(totalVentasBigDec),
								Constantes.FORMATO_DECIMAL.format(sumatoriaVentas));
					} else {
						resumenErr.error(
								"El valor de TOTAL DE VENTAS [%s] es diferente a la sumatoria de las VENTAS [%s]",
								Constantes.FORMATO_DECIMAL.format(totalVentasBigDec),
								Constantes.FORMATO_DECIMAL.format(sumatoriaVentas));
					}
				}
			} else {
				String tipoComprobante = unidadVenta.getDatosIndividuales().get("tipoComprobante");
				// A record without a receipt type adds nothing to the sum.
				if (tipoComprobante != null)
					calcularValorASumarORestarDeRegistroDeVentaPorPeriodo(unidadVenta, tipoComprobante);
			}
		}
		return resumenErr;
	}

	/**
	 * Puts the annex into exactly one of three periods and lets the receipt type, plus the
	 * emission type from 2016 on, decide the sign of the record's three bases. Types matching
	 * neither rule leave the sum unchanged. A missing base field throws at trim, and validarVentas
	 * wraps that failure.
	 */
	@SuppressWarnings("deprecation")
	private void calcularValorASumarORestarDeRegistroDeVentaPorPeriodo(final UnidadInformacion unidadVenta,
			final String tipoComprobante) {
		/*
		 * Segun el periodo del anexo, se suma o resta cada tipo de comprobante
		 * para la sumatoria de las ventas
		 */
		Calendar calendario = UtilFechas.obtenerCalendario(anio, mes);
		fechaInicioPeriodo = calendario.getTime();
		// The three flags are mutually exclusive. Only one of them can be true for a given anio
		// and mes.
		boolean esAnexoDesdeEnero2016 = !fechaInicioPeriodo.before(Constantes.FECHA_2016_01_01.getTime());
		boolean esAnexoDesdeMarzo2015HastaEnero2016 = !fechaInicioPeriodo.before(Constantes.FECHA_2015_03_01.getTime())
				&& !esAnexoDesdeEnero2016;
		boolean esAnexoPrevioAMarzo2015 = !esAnexoDesdeMarzo2015HastaEnero2016 && !esAnexoDesdeEnero2016;
		String tipoEmision = (String) unidadVenta.getValorIndividual("tipoEmision");
		// The add rule is tested first, so a type present in both the add and subtract tables is
		// added.
		if (baseDebeSumar(tipoComprobante, tipoEmision, esAnexoDesdeEnero2016, esAnexoDesdeMarzo2015HastaEnero2016,
				esAnexoPrevioAMarzo2015)) {
			// All three bases move together. For example, bases 10.00, 0.00 and 100.00 add 110.00
			// to the sum, or take 110.00 away in the subtract branch.
			this.sumatoriaVentas = this.sumatoriaVentas
					.add(new BigDecimal(unidadVenta.getDatosIndividuales().get("baseNoGraIva").trim()));
			this.sumatoriaVentas = this.sumatoriaVentas
					.add(new BigDecimal(unidadVenta.getDatosIndividuales().get("baseImponible").trim()));
			this.sumatoriaVentas = this.sumatoriaVentas
					.add(new BigDecimal(unidadVenta.getDatosIndividuales().get("baseImpGrav").trim()));
		} else if (baseDebeRestar(tipoComprobante, tipoEmision, esAnexoDesdeEnero2016,
				esAnexoDesdeMarzo2015HastaEnero2016, esAnexoPrevioAMarzo2015)) {
			this.sumatoriaVentas = this.sumatoriaVentas
					.subtract(new BigDecimal(unidadVenta.getDatosIndividuales().get("baseNoGraIva").trim()));
			this.sumatoriaVentas = this.sumatoriaVentas
					.subtract(new BigDecimal(unidadVenta.getDatosIndividuales().get("baseImponible").trim()));
			this.sumatoriaVentas = this.sumatoriaVentas
					.subtract(new BigDecimal(unidadVenta.getDatosIndividuales().get("baseImpGrav").trim()));
		}
	}

	/**
	 * A type subtracts if it is in the pre-March-2015 table and the annex is before March 2015. It
	 * also subtracts if it is in the from-March-2015 table and the annex is either between March
	 * 2015 and January 2016 or from 2016 with physical emission. From 2016, any other emission
	 * type neither adds nor subtracts.
	 */
	private boolean baseDebeRestar(String tipoComprobante, String tipoEmision, boolean esAnexoDesdeEnero2016,
			boolean esAnexoDesdeMarzo2015HastaEnero2016, boolean esAnexoPrevioAMarzo2015) {
		return (ItemComprobantesCalculoTotalVentas.tiposComprobantesRestanPeriodoEne2000AFeb2015
				.containsKey(tipoComprobante) && esAnexoPrevioAMarzo2015)
				|| (ItemComprobantesCalculoTotalVentas.tiposComprobantesRestanPeriodoDesdeMar2015
						.containsKey(tipoComprobante)
						&& ((esAnexoDesdeEnero2016
								&& TiposEmisionFacturacion.FACTURACION_FISICA.getCodigo().equals(tipoEmision))
								|| esAnexoDesdeMarzo2015HastaEnero2016));
	}

	/**
	 * Mirrors baseDebeRestar with the add tables. From 2016 only physically emitted receipts count
	 * toward the sum.
	 */
	private boolean baseDebeSumar(String tipoComprobante, String tipoEmision, boolean esAnexoDesdeEnero2016,
			boolean esAnexoDesdeMarzo2015HastaEnero2016, boolean esAnexoPrevioAMarzo2015) {
		return (ItemComprobantesCalculoTotalVentas.tiposComprobantesSumanPeriodoEne2000AFeb2015
				.containsKey(tipoComprobante) && esAnexoPrevioAMarzo2015)
				|| (ItemComprobantesCalculoTotalVentas.tiposComprobantesSumanPeriodoDesdeMar2015
						.containsKey(tipoComprobante)
						&& ((esAnexoDesdeEnero2016
								&& TiposEmisionFacturacion.FACTURACION_FISICA.getCodigo().equals(tipoEmision))
								|| esAnexoDesdeMarzo2015HastaEnero2016));
	}

	/**
	 * Runs every per-record check in a fixed order on one helper, then flushes it to ctxErrores.
	 * An empty list does nothing, while a null list triggers the total comparison for annexes from
	 * 2013 on.
	 */
	public void validarVentas(final ContextoAnalizadorAts contexto, final ContextoErrores ctxErrores,
			final List<UnidadInformacion> detallesVentas) throws ExcepcionErroresExcedidos {
		// Updated as each step starts so a wrapped failure names the last step reached.
		String avanceEjecucion = "Inicio";
		AyudanteMensajes resumenErr;
		try {
			resumenErr = new AyudanteMensajes();
			// An empty list skips both branches' work: no record checks and no total comparison.
			if (detallesVentas != null && !detallesVentas.isEmpty()) {
				avanceEjecucion = "avance 03";
				// resumenErr may arrive here null from the previous flush. agregarResultados turns
				// null into a new helper, so validarTipoComprobante always receives a usable one.
				for (final UnidadInformacion unidadVenta : detallesVentas) {
					final Optional<AyudanteMensajes> resultadoValidadorTipoEmision = new TipoEmisionValidador()
							.validar(fechaDeclaracion, unidadVenta, esMicroEmpresa);
					resumenErr = agregarResultados(resumenErr, resultadoValidadorTipoEmision);
					avanceEjecucion = "avance 04";
					final Optional<AyudanteMensajes> erroresFormaPagoValidador = new FormaPagoValidador()
							.validar(fechaDeclaracion, unidadVenta, esMicroEmpresa);
					resumenErr = agregarResultados(resumenErr, erroresFormaPagoValidador);
					avanceEjecucion = "avance 05";
					// Receipt type validation only runs when the client identification passes.
					// This keeps an invalid identification from adding a second error for the same
					// record.
					validarTipoComprobante(unidadVenta, resumenErr);
					Calendar calendario = UtilFechas.obtenerCalendario(anio, mes);
					fechaInicioPeriodo = calendario.getTime();
					avanceEjecucion = "avance 06";

					// Related-party rules apply only to annexes starting on or after March 2015.
					if (!fechaInicioPeriodo.before(Constantes.FECHA_2015_03_01.getTime())) {
						validarParteRelacionadaVentas(unidadVenta, resumenErr);
					}
					avanceEjecucion = "avance 07";
					// Validacion Tipo de Cliente
					final String tipoIdCliente = (String) unidadVenta.getValorIndividual("tpIdCliente");
					final String tipoCliente = (String) unidadVenta.getValorIndividual("tipoCliente");
					final String razonSocial = (String) unidadVenta.getValorIndividual("denoCli");

					// The client type check receives the foreign tax identification constant
					// together with the record's identification type, client type and name.
					final ClienteInfo clienteInfo = new ClienteInfo(
							TiposIdentificacionesProveedores.VENTA_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR, tipoIdCliente,
							tipoCliente, razonSocial);
					final Optional<AyudanteMensajes> erroresTipoClienteValidador = new TipoClienteValidador()
							.validar(fechaDeclaracion, clienteInfo, null);
					resumenErr = agregarResultados(resumenErr, erroresTipoClienteValidador);

					avanceEjecucion = "avance 08";
					resumenErr = validarPorcentajes(unidadVenta, resumenErr, contexto);
					avanceEjecucion = "avance 09";
					// This call must stay before the next line. It stores its helper in
					// resumenErrTotal, which then replaces resumenErr.
					validarMontoIce(fechaDeclaracion, unidadVenta, resumenErr);
					resumenErr = resumenErrTotal;
					avanceEjecucion = "avance 10";
					// Called with a record, so this only folds bases into the sum; the total
					// comparison is not made here.
					resumenErr = sumarVentasPorTipoComprob(unidadVenta, resumenErr);
					avanceEjecucion = "avance 11";
					validarLeyDeSolidaridadPorPeriodo(fechaDeclaracion, unidadVenta, resumenErr);

					// Returns a new helper or null, so messages of this record are never reported
					// again under the next one.
					resumenErr = verificarAdvertenciasYErrores(ctxErrores, resumenErr, unidadVenta);
				}
				avanceEjecucion = "avance 12";
			} else {
				avanceEjecucion = "avance 01";
				// The total is compared only when the list itself is null, and only for years from
				// 2013.
				if (detallesVentas == null && anio >= 2013) {
					resumenErr = sumarVentasPorTipoComprob(null, resumenErr);
					resumenErr = verificarAdvertenciasYErroresVentas(ctxErrores, resumenErr);
				}
				avanceEjecucion = "avance 02";
			}
		} catch (ExcepcionErroresExcedidos ex) {
			// Exceeding the error limit is logged and rethrown as-is so callers can stop the whole
			// annex.
			logger.error("validarVentas() --> Errores excedidos del anexo::" + secuencialAnexo, ex);
			throw ex;

		} catch (Exception ex) {
			logger.error(
					"validarVentas() --> Error al validar los detalles de Ventas del anexo::" + secuencialAnexo + ", "
							+ avanceEjecucion,
					ex);
			// Any other failure, such as a malformed number in a field, is wrapped with the annex
			// sequence and the step marker.
			throw new ValidacionATSRuntimeException("Error al validar los detalles de Ventas del Anexo:"
					+ secuencialAnexo + ", " + avanceEjecucion + ", Mensage Error:" + ex.getMessage(), ex);
		}
		avanceEjecucion = "avance 13";
	}

	/**
	 * Registra en el contexto las advertencias y errores de la sumatoria de
	 * las ventas
	 */
	private AyudanteMensajes verificarAdvertenciasYErroresVentas(final ContextoErrores ctxErrores,
			final AyudanteMensajes resumenErrPrevio) throws ExcepcionErroresExcedidos {
		// A null previous helper becomes an empty one, so the checks below work on a non-null
		// object.
		AyudanteMensajes resumenErr = null;
		if (resumenErrPrevio == null) {
			resumenErr = new AyudanteMensajes();
		} else {
			resumenErr = resumenErrPrevio;
		}
		// Only plain warnings are copied here; list warnings added through advertenciaLista are
		// checked with hayAdvertenciasLista elsewhere.
		if (resumenErr.hayAdvertencias()) {
			ctxErrores.addAdvertencia(new WarningValidacion(
					"--> LOS DETALLES DE LAS VENTAS, PRESENTA LAS SIGUIENTES ADVERTENCIAS:",
					ErrorValidacion.Severidad.WARN, "AdvVentasAdvSumatorias"));
			ctxErrores.getWarningsAcumulados().addAll(resumenErr.getContenedorMensajes().getListaWarnings());
			// Without errors, the helper is swapped for an empty one after its warnings are
			// copied.
			resumenErr = resumenErr.hayErrores() ? resumenErr : new AyudanteMensajes();
		}

		if (resumenErr.hayErrores()) {
			// The error block is built from resumenErrPrevio's container. It can only be reached
			// when that object is non-null and holds errors.
			ctxErrores.addErrorDetalleAnexoValidacion(resumenErrPrevio.getContenedorMensajes(), String
					.format("%n--> LOS DETALLES DE LAS VENTAS, PRESENTAN LOS SIGUIENTES ERRORES:"));

		}
		return resumenErr;
	}

	/**
	 * Copies one record's list warnings and errors into ctxErrores under headers naming its
	 * identification type, identification and receipt type. It returns a new helper when something
	 * was reported and null when nothing was.
	 */
	private AyudanteMensajes verificarAdvertenciasYErrores(final ContextoErrores ctxErrores,
			final AyudanteMensajes resumenErrPrevio, final UnidadInformacion unidadVenta) throws ExcepcionErroresExcedidos {
		AyudanteMensajes resumenErr = null;
		if (resumenErrPrevio != null) {
			if (resumenErrPrevio.hayAdvertenciasLista()) {
				ctxErrores.addAdvertenciaLista(new WarningValidacion(String.format(
						"--> EL DETALLE DE VENTA CON TIPO ID CLIENTE [%s], IDENTIFICACIÓN [%s] Y TIPO COMPROBANTE [%s] PRESENTA LAS SIGUIENTES ADVERTENCIAS:",
						unidadVenta.getDatosIndividuales().get("tpIdCliente"),
						unidadVenta.getDatosIndividuales().get("idCliente"),
						unidadVenta.getDatosIndividuales().get("tipoComprobante")), ErrorValidacion.Severidad.WARN,
						"AdvVentas"));
				ctxErrores.getListaWarningsAcumulados()
						.addAll(resumenErrPrevio.getContenedorMensajes().getListaWarningsAcumulados());
				// Warnings alone still yield a new empty helper, so copied warnings aren't
				// reported again later.
				resumenErr = resumenErrPrevio.hayErrores() ? resumenErrPrevio : new AyudanteMensajes();
			}
			if (resumenErrPrevio.hayErrores()) {
				// Errors go in through addErrorDetalleAnexoValidacion, which may throw
				// ExcepcionErroresExcedidos once the limit is reached.
				ctxErrores.addErrorDetalleAnexoValidacion(resumenErrPrevio.getContenedorMensajes(),
						String.format(
								"--> EL DETALLE DE VENTA CON TIPO ID CLIENTE [%s], IDENTIFICACIÓN [%s] Y TIPO COMPROBANTE [%s] PRESENTA LOS SIGUIENTES ERRORES:",
								unidadVenta.getDatosIndividuales().get("tpIdCliente"),
								unidadVenta.getDatosIndividuales().get("idCliente"),
								unidadVenta.getDatosIndividuales().get("tipoComprobante")));
				resumenErr = new AyudanteMensajes();
			}
		}
		return resumenErr;
	}

	/**
	 * Valida los porcentajes del anio mes corte
	 *
	 * @param unidadVenta
	 *            objeto de informacion de cada registro de venta del anexo
	 * @param resumenErrPrevio
	 *            manda los mensajes previos de errores detectados
	 * @param contexto
	 *            contexto del analizador del anexo
	 * @return objeto de mensajes agregados
	 * @throws ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos
	 *             excepcion generada al momento de exceder el limite de errores
	 */
	private AyudanteMensajes validarPorcentajes(final UnidadInformacion unidadVenta,
			final AyudanteMensajes resumenErrPrevio, final ContextoAnalizadorAts contexto)
			throws ExcepcionErroresExcedidos {
		// Reads the IVA rate for the annex month from the catalog. A missing rate becomes an error
		// instead of a comparison.
		final BigDecimal porcentajeIVA = UtilCatalogos.crearInstancia().obtenerPorcentajeIVA(anio, mes);
		// The compensation validator's results are merged into the same helper before the IVA
		// check.
		Optional<AyudanteMensajes> resultadoValidacionCompensaciones = new CompensacionValidador(null, contexto)
				.validar(fechaDeclaracion, unidadVenta, esMicroEmpresa);
		AyudanteMensajes resumenErr;
		if (resumenErrPrevio == null) {
			resumenErr = new AyudanteMensajes();
		} else {
			resumenErr = resumenErrPrevio;
		}
		resumenErr = agregarResultados(resumenErr, resultadoValidacionCompensaciones);

		if (porcentajeIVA == null) {
			resumenErr.error("Para el PERIODO [%d/%d] no existe un PORCENTAJE DE IVA.", mes, anio);
		} else {
			final String baseImpGrav = unidadVenta.getDatosIndividuales().get("baseImpGrav");
			final String montoIva = unidadVenta.getDatosIndividuales().get("montoIva");
			final BigDecimal montoIvaBD = new BigDecimal(montoIva);
			final BigDecimal baseImpGravBD = new BigDecimal(baseImpGrav);
			// The product is rounded to two decimals HALF_EVEN. With a rate of 0.12, a base of
			// 100.05 gives 12.006, rounded to 12.01, so a montoIva of 12.00 produces the warning.
			final BigDecimal productoBD = baseImpGravBD.multiply(porcentajeIVA).setScale(2,
					RoundingMode.HALF_EVEN);
			// compareTo ignores scale, so 12.0 and 12.00 count as equal.
			if (productoBD.compareTo(montoIvaBD) != 0) {
				// An IVA mismatch is only a list warning, never an error.
				resumenErr.advertenciaLista("montoIva",
						"El MONTO DE IVA [%s] es diferente al producto de la multiplicacion entre la BASE IMPONIBLE GRAVADA [%s] y el PORCENTAJE IVA [%s] del PERIODO [%d/%d].",
						montoIva, baseImpGrav, Constantes.FORMATO_DECIMAL.format(porcentajeIVA), mes, anio);
			}
		}
		return resumenErr;
	}

	/**
	 * Folds one validator's optional result into the running helper, creating one when the
	 * previous helper is null. List warnings, plain warnings and errors each go to their own list.
	 * An absent result returns the helper unchanged.
	 */
	private AyudanteMensajes agregarResultados(final AyudanteMensajes mensajesPrevios,
			final Optional<AyudanteMensajes> resultadoValidacion) {
		AyudanteMensajes mensajes = null;
		if (mensajesPrevios == null) {
			mensajes = new AyudanteMensajes();
		} else {
			mensajes = mensajesPrevios;
		}
		if (resultadoValidacion.isPresent()) {
			final AyudanteMensajes ayudanteMensajes = resultadoValidacion.get();
			if (ayudanteMensajes.hayAdvertenciasLista()) {
				mensajes.advertenciasLista(ayudanteMensajes.getContenedorMensajes().getListaWarningsAcumulados());
			}

			if (ayudanteMensajes.hayAdvertencias()) {
				mensajes.advertencias(ayudanteMensajes.getContenedorMensajes().getListaWarnings());
			}
			if (ayudanteMensajes.hayErrores()) {
				mensajes.errores(ayudanteMensajes.getContenedorMensajes().getListaErrores());
			}
		}
		return mensajes;
	}

	/**
	 * Se validan los tipos de identificaci&oacute;n del tipo de cliente de las
	 * ventas.
	 *
	 * @param unidadVenta
	 *            objeto de informacion de cada registro de venta del anexo.
	 * @param resumenErr
	 *            mensajes de errores.
	 * @return true si No hay errores.
	 */
	private boolean validarTipoIdCliente(final UnidadInformacion unidadVenta, final AyudanteMensajes resumenErr) {
		String tpIdCliente = unidadVenta.getDatosIndividuales().get("tpIdCliente");
		boolean respuesta = false;
		// The identification type must exist in the sales transaction catalog before the
		// identification number can be checked.
		final SecuencialesTransacciones infoTransaccion = UtilCatalogos.crearInstancia()
				.obtenerInfoTransaccion(tpIdCliente, Constantes.TX_VENTAS);
		if (infoTransaccion == null) {
			resumenErr.error(
					"El TIPO DE IDENTIFICACIÓN DEL CLIENTE en Ventas [%s] no es válido, no corresponde a los definidos en las tablas.",
					tpIdCliente);
		} else {
			final String idCliente = unidadVenta.getDatosIndividuales().get("idCliente");
			// The first character of the catalog's identification code selects the validation rule
			// applied to idCliente.
			if (ValidacionesGlobales.validaIdentificacion(infoTransaccion.getCodigoIdentificacion().charAt(0),
					idCliente)) {
				respuesta = true;
			} else {
				resumenErr.error("El ID CLIENTE [%s] no es válido para el TIPO [%s].", idCliente,
						infoTransaccion.getCodigoIdentificacion());
			}
		}
		return respuesta;
	}

	/**
	 * For identification types 04, 05 and 06, parteRelVtas is mandatory and must pass the yes/no
	 * check. For any other type it must be absent, empty or "NA".
	 */
	public void validarParteRelacionadaVentas(final UnidadInformacion unidadVenta, final AyudanteMensajes resumenErr) {
		String tipoIdCliente = unidadVenta.getDatosIndividuales().get("tpIdCliente");

		if ("04".equals(tipoIdCliente) || "05".equals(tipoIdCliente) || "06".equals(tipoIdCliente)) {
			if (unidadVenta.getDatosIndividuales().get("parteRelVtas") != null
					&& !unidadVenta.getDatosIndividuales().get("parteRelVtas").equals("")) {
				validarSiNo(unidadVenta.getDatosIndividuales().get("parteRelVtas"), resumenErr, "parteRelVtas");
			} else {
				resumenErr.error("El Valor de [%s] debe ser ingresado.", "parteRelVtas");
			}
		} else if (unidadVenta.getDatosIndividuales().get("parteRelVtas") != null
				&& !unidadVenta.getDatosIndividuales().get("parteRelVtas").equals("")
				&& !unidadVenta.getDatosIndividuales().get("parteRelVtas").equals("NA")) {

			resumenErr.error(
					"El Valor de [%s] debe ser ingresado solamente cuando el campo %s [%s] tenga un valor igual a 04, 05 o 06.",
					"parteRelVtas", "tpIdCliente", tipoIdCliente);
		}

	}

	/**
	 * Se valida el tipo de comprobante de las ventas y su vigencia en el
	 * periodo.
	 *
	 * @param unidadVenta
	 *            objeto de informacion de cada registro de venta del anexo.
	 * @param resumenErr
	 *            mensajes de errores.
	 * @throws ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos
	 *             excepci&oacute;n generada al momento de exceder el limite de
	 *             errores
	 */
	private void validarTipoComprobante(final UnidadInformacion unidadVenta, final AyudanteMensajes resumenErr)
			throws ExcepcionErroresExcedidos {
		// Exits silently when the identification fails, because validarTipoIdCliente already
		// reported the error.
		if (validarTipoIdCliente(unidadVenta, resumenErr)) {
			String tipoComprobante = unidadVenta.getDatosIndividuales().get("tipoComprobante");
			String tpIdCliente = unidadVenta.getDatosIndividuales().get("tpIdCliente");
			// The receipt type is looked up together with the identification type, so a type valid
			// for one client type can be rejected for another.
			final ItemSecuencialComprobanteValidacion itemSCV = UtilCatalogos.crearInstancia()
					.obtenerTipoComprobante(tpIdCliente, tipoComprobante, Constantes.TX_VENTAS);
			if (itemSCV == null) {
				resumenErr.error("El CÓDIGO TIPO DE COMPROBANTE en Ventas [%s] no es válido.", tipoComprobante);
			} else {
				final ItemComprobantesValidacion itemCV = UtilCatalogos.crearInstancia()
						.obtenerComprobante(tipoComprobante);
				// Receipt types without a validity date are accepted for any period.
				if (itemCV.getFechaValidez() != null) {
					// The validity date must be strictly earlier than the next-period date. A date
					// on or after it is reported as out of force for this period.
					if (!itemCV.getFechaValidez().before(fechaInicioSiguientePeriodo)) {
						resumenErr.error(
								"El PERIODO informado para el CÓDIGO TIPO DE COMPROBANTE en Ventas [%s] no corresponde a la FECHA DE VIGENCIA [%s].",
								tipoComprobante, THREAD_SAFE_SIMPLE_DF.format(itemCV.getFechaValidez()));
					}
				}
			}
		}
	}

	/**
	 * Se realiza la validacion de monto de ice de acuerdo al periodo desde
	 * marzo de 2015
	 *
	 * @param fechaDeclaracion
	 *            fecha de declaración del anexo
	 * @param unidadVenta
	 *            objeto de informacion de cada registro de venta del anexo
	 * @param resumenErrPrevio
	 *            mensajes previos de errores detectados
	 */
	public void validarMontoIce(final FechaAnexo fechaDeclaracion, final UnidadInformacion unidadVenta,
			AyudanteMensajes resumenErrPrevio) {
		// Inside the period covered by NormativaPeriodos.MARZO_2015, montoIce is required and may
		// not exceed baseImpGrav. Outside it, montoIce must be empty. Every path stores the helper
		// in resumenErrTotal, which validarVentas reads next.
		String valorMontoIce = unidadVenta.getDatosIndividuales().get("montoIce");
		AyudanteMensajes resumenErr = null;
		if (resumenErrPrevio == null) {
			resumenErr = new AyudanteMensajes();
		} else {
			resumenErr = resumenErrPrevio;
		}

		if (fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.MARZO_2015)) {
			// El campo montoIce es obligatoria a partir de marzo de 2015
			if (StringUtil.isNullOrEmpty(valorMontoIce)) {
				resumenErr.error("El MONTO DE ICE es obligatorio a partir del periodo %1$tB-%1$tY",
						NormativaPeriodos.MARZO_2015.getFechaInicio().toDate());
				// Stored before the early return so the caller still gets the helper holding this
				// error.
				this.resumenErrTotal = resumenErr;
				return;
			}

			BigDecimal montoIce = new BigDecimal(valorMontoIce);

			BigDecimal baseImpGrav = new BigDecimal(unidadVenta.getDatosIndividuales().get("baseImpGrav"));

			// Equal values pass. For example, ICE 5.00 with base 4.99 is an error, while 5.00 with
			// 5.00 is accepted.
			if (montoIce.compareTo(baseImpGrav) > 0) {
				resumenErr.error("El MONTO DE ICE reportado [%s] debe ser menor o igual que la BASE IMPONIBLE [%s]",
						montoIce, baseImpGrav);
			}
		} else {
			if (!StringUtil.isNullOrEmpty(valorMontoIce)) {
				resumenErr.error("El MONTO DE ICE no es válido en periodos previos a %1$tB-%1$tY",
						NormativaPeriodos.MARZO_2015.getFechaInicio().toDate());
			}
		}
		this.resumenErrTotal = resumenErr;
	}

	/**
	 * A null value is skipped. A rejection from ValidacionesComunes.validarSiNo becomes an error
	 * that names the field and includes the exception's message.
	 */
	private void validarSiNo(final String valor, final AyudanteMensajes mensajes, final String nombreCampo) {
		if (valor == null) {
			return;
		}
		try {
			ValidacionesComunes.validarSiNo(valor);
		} catch (IllegalArgumentException e) {
			mensajes.error(String.format("* El campo %s tiene un valor incorrecto. %s", nombreCampo, e.getMessage()),
					ErrorValidacion.Severidad.ERROR);
		}
	}

	/**
	 * Se realiza la validación de la ley de solidaridad para compensaciones en
	 * zonas afectadas
	 *
	 * @param fechaDeclaracion
	 *            fecha de declaración del anexo
	 * @param unidadVenta
	 *            objeto de informacion de cada registro de venta del anexo
	 * @param resumenErrPrevio
	 *            mensajes previos de errores detectados
	 */
	public void validarLeyDeSolidaridadPorPeriodo(final FechaAnexo fechaDeclaracion,
			final UnidadInformacion unidadVenta, final AyudanteMensajes resumenErrPrevio) {
		// Only acts inside the period covered by NormativaPeriodos.JUNIO_2017. It writes into the
		// given helper, so a null helper leaves any error only in a local object.
		AyudanteMensajes resumenErr = null;
		if (resumenErrPrevio == null) {
			resumenErr = new AyudanteMensajes();
		} else {
			resumenErr = resumenErrPrevio;
		}

		boolean existePeriodo = fechaDeclaracion.perteneceAlPeriodo(NormativaPeriodos.JUNIO_2017);
		if (existePeriodo) {
			// Only the first compensation of the list is inspected.
			if (unidadVenta.getListaDatos("compensaciones") != null) {
				String tipoCompensacion = unidadVenta.getListaDatos("compensaciones").get(0)
						.getDatosIndividuales().get("tipoCompe");
				String montoCompensacion = unidadVenta.getListaDatos("compensaciones").get(0)
						.getDatosIndividuales().get("monto");
				// Rejects the solidarity compensation type whenever it carries a monto, even a
				// zero one.
				if (LEY_SOLIDARIDAD.equals(tipoCompensacion)) {
					if (montoCompensacion != null) {
						resumenErr.error(
								"La Compensación de Ley de Solidaridad en zonas afectadas, no aplica para este periodo, monto: %s",
								montoCompensacion);
					}
				}
			}
		}
	}

}
