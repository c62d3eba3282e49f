/*
 * Validates each export record of a tax annex against rules that depend on the reported period,
 * and files every record's errors with a shared ContextoErrores. validar walks the records in
 * order and gives each one a fresh AyudanteMensajes. It then runs the checks in a fixed sequence:
 * identification, client, payment or country, export kind, comprobante, refrendo fields, dates and
 * FUE. The checks share the immutable period fields set by the constructor and one catalog
 * instance. Which rule applies is chosen by period thresholds (the SENAE numbering change, October
 * 2012 for regimes, MARZO_2015, MAYO_2016) and by the semestral microempresa flag.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;
import com.google.common.primitives.Ints;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.Constantes;
import ec.gob.sri.anexo.ats.validacion.util.ValidacionesComunes;
import ec.gob.sri.anexo.catalogo.modelo.ItemRegimenAduaneroValidacion;
import ec.gob.sri.anexo.catalogo.modelo.SecuencialesTransacciones;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.reglas.ValidacionesGlobales;

import java.text.ParseException;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ValidacionExportaciones
{
	/**
	 * Last month of 2012 that still uses the SICE regime catalog; from month 10 on, ECUAPASS
	 * applies.
	 */
	private static final int NUEVE = 9;
	/**
	 * Required correlativo length under the older SENAE numbering, which also feeds the
	 * check-digit calculation.
	 */
	private static final int SEIS = 6;
	/**
	 * Required correlativo length once the new SENAE numbering applies.
	 */
	private static final int OCHO = 8;
	private static final int ANIO_2012 = 2012;
	/**
	 * Microempresa periods end in June or December; validarMesesParaMicroEmpresa uses these two
	 * months to split the year into halves.
	 */
	private static final int JUNIO = 6;
	private static final int DICIEMBRE = 12;
	private static final Logger logger = Logger
			.getLogger(ValidacionExportaciones.class);
	/**
	 * One catalog instance per validator, used for most of the catalog lookups below.
	 */
	private final UtilCatalogos catalogos = UtilCatalogos.crearInstancia();
	private final long secuencialAnexo;
	private final FechaAnexo fechaAnexo;
	/**
	 * One month after fechaAnexo; the date checks use it as the exclusive upper bound of the
	 * reported period.
	 */
	private final FechaAnexo fechaSiguienteAnexo;
	/**
	 * Day/month/four-digit-year pattern used to parse both the shipment date and the emission
	 * date; Joda formatters are immutable, so one static instance serves every call.
	 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat
			.forPattern("dd/MM/yyyy");
	// true si la declaracion con el periodo seleccionado aplica para
	// microempresas
	private final boolean esMicroEmpresa;

	/**
	 * Leaves the period fields null, so any method that reads fechaAnexo or fechaSiguienteAnexo
	 * needs the four-argument constructor instead.
	 */
	public ValidacionExportaciones()
	{
		this.secuencialAnexo = 0;
		this.fechaAnexo = null;
		this.fechaSiguienteAnexo = null;
		this.esMicroEmpresa = false;
	}
	
	public ValidacionExportaciones(long secuencialAnexo, int anioPeriodo, int mesPeriodo, boolean esMicroEmpresa)
	{
		this.secuencialAnexo = secuencialAnexo;
		this.fechaAnexo = new FechaAnexo(anioPeriodo, mesPeriodo);
		// Computed once here so every record in validar is compared against the same period
		// window.
		this.fechaSiguienteAnexo = fechaAnexo.sumarMeses(1);
		this.esMicroEmpresa = esMicroEmpresa;
	}

	/**
	 * Records are processed one at a time, and each record's errors are reported under a header
	 * carrying its exportacionDe and tipoComprobante. ExcepcionErroresExcedidos is logged and
	 * rethrown so the caller can stop. Any other unexpected exception aborts the whole run as a
	 * ValidacionATSRuntimeException, for example a non-numeric year or too-short refrendo parts
	 * reaching the check-digit calculation.
	 */
	public void validar(ContextoErrores ctxErrores,
			List<UnidadInformacion> exportaciones)
			throws ExcepcionErroresExcedidos
	{
		try
		{

			// Holds the check digit computed from the refrendo parts, or -1 when none was
			// computed, so validarVerificador can compare against it.
			int verificadorGenerado = -1;

			for (UnidadInformacion exportacion : exportaciones)
			{
				// A new helper per record keeps one record's errors from leaking into the next
				// record's report.
				AyudanteMensajes mensajes = crearAyudanteMensaje();

				validarTipoIdentificacionYParteRelacionadaExportador(exportacion, mensajes);

				String tipoIdCliente = (String)exportacion.getValorIndividual("tpIdClienteEx");
				validarCliente(mensajes, exportacion, tipoIdCliente);
				validarExportaciones(mensajes, exportacion);

				String exportacionDe = (String) exportacion
						.getValorIndividual("exportacionDe");
				validarExportacionDe(exportacionDe, mensajes);
				
				validarExportacionImportacion(mensajes, exportacion);
				
				String tipoComprobante = (String) exportacion
						.getValorIndividual("tipoComprobante");
				validarTipoComprobante(mensajes, tipoComprobante, tipoIdCliente);			
				
				// Chooses between the old rules (6-digit correlativo with check digit, FUE
				// required) and the new ones (8-digit correlativo, no verificador check, FUE
				// forbidden).
				boolean aplicaNuevaNumeracionSENAE = fechaAnexo
						.perteneceAlPeriodo(NormativaPeriodos.FECHA_CAMBIO_NUM_SENAE_OCTUBRE_2012);
				// Only a record whose exportacionDe equals the refrendo constant gets the refrendo
				// block below; any other value, including null, skips it.
				boolean exportacionConRefrendo = Constantes.EXPORTACION_CON_REFRENDO.equals(exportacionDe);		
				// el distrito aduanero, el anio, el regimen, el correlativo,
				// el verificador y el documento de transporte solo se validan
				// para exportaciones con refrendo
				String distritoAduanero = (String) exportacion
						.getValorIndividual("distAduanero");
				if(exportacionConRefrendo){
					validarDistritoAduanero(distritoAduanero, exportacionConRefrendo, mensajes);
					String anio = (String) exportacion.getValorIndividual("anio");
					validarAnio(anio, exportacionConRefrendo, mensajes);
					String regimen = (String) exportacion.getValorIndividual("regimen");
					validarRegimen(regimen, exportacionConRefrendo, mensajes);
					String correlativo = (String) exportacion.getValorIndividual("correlativo");
					// validarCorrelativo returns the computed check digit only for a 6-digit
					// correlativo under the old numbering; every other path returns -1.
					verificadorGenerado = validarCorrelativo(correlativo, exportacionConRefrendo, aplicaNuevaNumeracionSENAE, regimen, distritoAduanero, anio, mensajes);
					String valor = (String) exportacion.getValorIndividual("verificador");
					validarVerificador(valor, exportacionConRefrendo, verificadorGenerado, aplicaNuevaNumeracionSENAE, correlativo, mensajes);
					valor = (String) exportacion.getValorIndividual("docTransp");
					validarDocumentoTransporte(valor, exportacionConRefrendo, mensajes);				
				}
				// verificar que no hay informacion del refrendo para las
				// exportaciones que sean de servicios o sin refrendo
				validarExportacionSinRefrendo(exportacion, mensajes);
				
				// The shipment date is validated before the emission date and FUE because a parse
				// failure here ends the record early.
				String valor = (String) exportacion.getValorIndividual("fechaEmbarque");
				try
				{
					validarFechaTransaccion(valor, mensajes);
				}
				catch (ParseException | IllegalArgumentException e)
				{
					logger.error("Error al procesar la FECHA DE LA TRANSACCION -->"
							+ e.getMessage());
					mensajes.error("No fue posible procesar la FECHA DE LA TRANSACCION de la exportación ["
							+ valor + "]");
					procesarMensajes(mensajes, ctxErrores, exportacionDe,
							tipoComprobante);
					// A malformed date or an out-of-range field reports what this record has so far
					// and skips its emission date and FUE checks.
					continue;
				}								
				
				// Emission date errors are caught inside its own method, so a bad value there does
				// not skip the FUE check.
				valor = (String) exportacion.getValorIndividual("fechaEmision");				
				validarFechaEmisionComprobanteVenta(valor, mensajes);				

				valor = (String) exportacion.getValorIndividual("fue");				
				validarFue(valor, aplicaNuevaNumeracionSENAE, mensajes);
			
				// Only records with at least one error reach ContextoErrores; this call is also
				// where ExcepcionErroresExcedidos can be raised.
				procesarMensajes(mensajes, ctxErrores, exportacionDe,
						tipoComprobante);
			}
		}
		catch (ExcepcionErroresExcedidos e)
		{
			logger.error(
					String.format(
							"validar() --> Errores excedidos al validar los detalles de EXPORTACIONES del anexo [%d]",
							secuencialAnexo), e);
			throw e;
		}
		
		catch (IllegalFieldValueException e)
		{
			
			// Joda signals out-of-range date fields with this exception. The shipment date is
			// caught per record above; anything caught here ends the loop, so later records are not
			// validated and the messages already gathered for the current record are dropped.
			AyudanteMensajes mensajes = crearAyudanteMensaje();
			mensajes.error(e.getMessage());
			ctxErrores.addErrorDetalleAnexoValidacion(
					mensajes.getContenedorMensajes(), "FECHA INVALIDA EN COMPRAS");

		}
		catch (Exception e)
		{
			logger.error(
					String.format(
							"validar() --> Error al validar los detalles de EXPORTACIONES del anexo [%d]",
							secuencialAnexo), e);
			throw new ValidacionATSRuntimeException(
					String.format(
							"Error al validar los detalles de EXPORTACIONES del anexo [%d]. Error: %s",
							secuencialAnexo, e.getMessage()), e);
		}

	}

	private AyudanteMensajes crearAyudanteMensaje()
	{
		return new AyudanteMensajes();
	}

	/**
	 * Wraps the client fields in a ClienteInfo tagged as a foreign tax identification and
	 * delegates to TipoClienteValidador. Its errors and warnings are merged into this record's
	 * helper through agregarResultados.
	 */
	private void validarCliente(AyudanteMensajes mensajes,
			UnidadInformacion exportacion, String tipoIdCliente)
	{
		String tipoCliente = (String)exportacion.getValorIndividual("tipoCli");
		String razonSocial = (String)exportacion.getValorIndividual("denoExpCli");
		
		ClienteInfo clienteInfo = new ClienteInfo(
				TiposIdentificacionesProveedores.EXPORTACION_IDENTIFICACION_TRIBUTARIA_DEL_EXTERIOR,
				tipoIdCliente, tipoCliente, razonSocial);

		Optional<AyudanteMensajes> erroresTipoClienteValidador = new TipoClienteValidador()
				.validar(fechaAnexo, clienteInfo, null);

		agregarResultados(mensajes, erroresTipoClienteValidador);
	}

	/**
	 * Both branches report the same message; they differ only in whether the comprobante must be
	 * valid for the specific client identification type.
	 */
	private void validarTipoComprobante(AyudanteMensajes mensajes,
			String tipoComprobante, String tipoIdCliente)
	{
		// desde marzo 2015 el comprobante se valida junto con el tipo de identificacion del cliente
		if(fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MARZO_2015)){
			if(!catalogos.existeComprobanteExportacion(tipoComprobante, tipoIdCliente))
				mensajes.error(
						"El TIPO DE COMPROBANTE DE EXPORTACIÓN reportado [%s] no es válido",
						tipoComprobante);
		}
		else
		{
			if(!catalogos.existeComprobanteExportacion(tipoComprobante))
				mensajes.error(
						"El TIPO DE COMPROBANTE DE EXPORTACIÓN reportado [%s] no es válido",
							tipoComprobante);
		}
	}

	/**
	 * Before MAYO_2016 nothing is checked here; from then on only the errors of
	 * TipoExportacionImportacionValidador are copied, and its warnings are not.
	 */
	private void validarExportacionImportacion(AyudanteMensajes mensajes, UnidadInformacion exportacion)
	{
		if(fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016))
		{
			Optional<AyudanteMensajes> errores = new TipoExportacionImportacionValidador().validar(fechaAnexo, exportacion, esMicroEmpresa);
			if(errores.isPresent())
				mensajes.errores(errores.get().getContenedorMensajes().getListaErrores());				
		}		
	}
	
	/**
	 * From MAYO_2016 payment data is delegated to ExportacionPagoValidador, which also receives
	 * the microempresa flag. Earlier periods use the local country and fiscal-regime checks
	 * instead.
	 */
	private void validarExportaciones(AyudanteMensajes mensajes, UnidadInformacion exportacion)
	{
		if(fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016))
		{
			Optional<AyudanteMensajes> errores = new ExportacionPagoValidador().validar(fechaAnexo, exportacion, esMicroEmpresa);
			if(errores.isPresent())
				mensajes.errores(errores.get().getContenedorMensajes().getListaErrores());				
		}
		else
		{
			this.validarPaisExportador(exportacion, mensajes);
			this.validarPagoRegimenFiscal(exportacion, mensajes);
		}				
	}
	
	/**
	 * From MARZO_2015 the client identification type must map to a transaction entry for exports
	 * in the catalog, and the identification is then checked against that entry. In earlier
	 * periods the three fields must all be absent.
	 */
	public void validarTipoIdentificacionYParteRelacionadaExportador(UnidadInformacion unidadInformacion, AyudanteMensajes mensajes) {

		String tipoIdClienteEx = (String)unidadInformacion.getValorIndividual("tpIdClienteEx");
		String identificacionClienteEx = (String)unidadInformacion.getValorIndividual("idClienteEx");
		String parteRelacionadaClienteEx = (String)unidadInformacion.getValorIndividual("parteRelExp");
		boolean esAnexoDesdeMarzo2015 = fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MARZO_2015);

		if (esAnexoDesdeMarzo2015) {
			SecuencialesTransacciones infoTransaccion = UtilCatalogos.crearInstancia().obtenerInfoTransaccion(tipoIdClienteEx, Constantes.TX_EXPORTACIONES);

			// An unknown type stops further identification checks for this record, because
			// validarIdentificacion needs the catalog entry.
			if (infoTransaccion == null) {
				mensajes.error("El TIPO DE IDENTIFICACIÓN DEL CLIENTE en Exportaciones [%s] no es válido, no corresponde a los definidos en las tablas.",
						tipoIdClienteEx);
			}
			else {
				// If either identification field is missing, neither the identification nor
				// parteRelExp is checked here.
				if (tipoIdClienteEx != null && identificacionClienteEx != null) {
					validarIdentificacion(mensajes, tipoIdClienteEx, identificacionClienteEx, esAnexoDesdeMarzo2015, infoTransaccion);

					// parteRelExp is required whenever both identification fields are present. A
					// missing or empty value, or "NA", is rejected.
					if (StringUtil.isNullOrEmpty(parteRelacionadaClienteEx) || parteRelacionadaClienteEx.equals("NA")) {
						mensajes.error("El campo PARTE RELACIONADA EXPORTADOR [%s] no es válido para el TIPO ID CLIENTE [%s].",
								parteRelacionadaClienteEx, tipoIdClienteEx);
					}
				}
			}
		} else {
			validarCamposNulos(mensajes, tipoIdClienteEx, identificacionClienteEx, parteRelacionadaClienteEx);
		}
	}

	/**
	 * Reached from validar only for periods before MAYO_2016. From MARZO_2015 the country is
	 * optional but must exist in the catalog when given; earlier it must not be reported at all.
	 */
	public void validarPaisExportador(UnidadInformacion unidadInformacion, AyudanteMensajes mensajes) {

		String paisEfectuaExp = (String)unidadInformacion.getValorIndividual("paisEfecExp");
		boolean esAnexoDesdeMarzo2015 = fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MARZO_2015);

		if (esAnexoDesdeMarzo2015) {
			if (paisEfectuaExp != null) {

				if (!catalogos.existePais(paisEfectuaExp)) {
					mensajes.error("El PAÍS AL QUE SE EFECTUA LA EXPORTACIÓN no consta en los registros del SRI.");
				}
			}
		}
		else {
			if (paisEfectuaExp != null) {
				mensajes.error("El CAMPO PAÍS AL QUE SE EFECTUA EXPORTACIÓN en Exportaciones [%s] no es válido " +
								"para el periodo [%s/%s].", paisEfectuaExp, fechaAnexo.getMes(), fechaAnexo.getAnio());
			}

		}

	}

	/**
	 * The field is only meaningful in the window from MARZO_2015 up to, but not including,
	 * MAYO_2016; outside that window any non-null value is an error.
	 */
	public void validarPagoRegimenFiscal(UnidadInformacion unidadInformacion, AyudanteMensajes mensajes) {

		String tipoIdClienteEx = (String)unidadInformacion.getValorIndividual("tpIdClienteEx");
		String pagoRegFis = (String)unidadInformacion.getValorIndividual("pagoRegFis");
		boolean esAnexoDesdeMarzo2015 = fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MARZO_2015);

		// desde marzo 2015 y antes de mayo 2016 se valida el pago a regimen fiscal
		if (esAnexoDesdeMarzo2015 && !fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016)) {

			validarPagoRegimenFiscal(mensajes, tipoIdClienteEx, pagoRegFis);
		}
		// en los demas periodos el campo no debe reportarse
		else {
			if (pagoRegFis != null) {
				mensajes.error("El CAMPO EXPORTACIÓN A PARAISO FISCAL en Exportaciones [%s] no es válido para el periodo [%s/%s].",
						pagoRegFis, fechaAnexo.getMes(), fechaAnexo.getAnio());
			}
		}
	}

	/**
	 * A null type or null value skips the check. Type "21" requires a non-empty value; for any
	 * other type only "NA" or an empty string is accepted. For example, type "20" with value "X"
	 * is an error.
	 */
	private void validarPagoRegimenFiscal(AyudanteMensajes mensajes, String tipoIdClienteEx, String pagoRegFis) {

		if (tipoIdClienteEx != null && pagoRegFis != null) {
			if (tipoIdClienteEx.equals("21")) {
				if (pagoRegFis.isEmpty()) {
					mensajes.error("El valor en el campo PAGO REGIMEN FISCAL tiene un valor no válido para el campo TIPO ID CLIENTE [%s]",
							tipoIdClienteEx);
				}
			} else {
				if (!"NA".equals(pagoRegFis) && !pagoRegFis.isEmpty()) {
					mensajes.error("El valor en el campo PAGO REGIMEN FISCAL tiene un valor no válido para el campo TIPO ID CLIENTE [%s]",
							tipoIdClienteEx);

				}
			}
		}

	}

	/**
	 * Checked against the catalog regardless of period; a null code is passed straight to the
	 * catalog lookup.
	 */
	public void validarExportacionDe(String codigoExportacionDe, AyudanteMensajes mensajes)
	{
		if(!catalogos.existeTipoExportacion(codigoExportacionDe))
		{
			mensajes.error("El valor del campo EXPORTACIÓN DE reportado [%s] no es válido", codigoExportacionDe);
		}
	}
	
	// el FUE solo se reporta en periodos sin la nueva numeracion SENAE
	private void validarFue(String fue, boolean aplicaNuevaNumeracionSENAE, AyudanteMensajes mensajes){
		
		// The two rules are exclusive, so at most one FUE error is reported per record.
		if(aplicaNuevaNumeracionSENAE && fue != null){
			mensajes.error("Para el PERIODO [%s/%s], NO DEBE reportar un NUMERO DE FUE [%s]", fechaAnexo.getAnio(), fechaAnexo.getMes(), fue);
			return;
		}		
		if(!aplicaNuevaNumeracionSENAE && fue == null){
			mensajes.error("Para el PERIODO [%s/%s], DEBE reportar un NUMERO DE FUE", fechaAnexo.getAnio(), fechaAnexo.getMes());
			return;
		}		
	}
	
	
	/**
	 * An empty string counts as missing, so it produces the missing-code error rather than a
	 * catalog lookup.
	 */
	private void validarDistritoAduanero(String distritoAduanero, boolean exportacionConRefrendo, AyudanteMensajes mensajes){
		
		if(!exportacionConRefrendo && distritoAduanero != null){
			mensajes.error("Para una EXPORTACIÓN SIN REFRENDO O DE SERVICIOS, no se debe reportar el DISTRITO ADUANERO");
			return;		
		}			
		if(StringUtil.isNullOrEmpty(distritoAduanero)){
			mensajes.error("No ha registrado el CÓDIGO DE DISTRITO ADUANERO para una EXPORTACIÓN con refrendo.");			
		}	
		else if(!catalogos.existeDistritoAduanero(distritoAduanero)){
				mensajes.error("El CÓDIGO DE DISTRITO ADUANERO reportado [%s] para la EXPORTACIÓN con refrendo no es válido.", distritoAduanero);					
		}		
	}
	
	//el año puede ser igual o anterior al periodo reportado
	private void validarAnio(String anio, boolean exportacionConRefrendo, AyudanteMensajes mensajes){
			
		if(!exportacionConRefrendo && anio != null ){
			mensajes.error("Para una EXPORTACIÓN SIN REFRENDO, no se debe reportar el AÑO DE LA EXPORTACION");
			return;										
		}			
		if(StringUtil.isNullOrEmpty(anio)){
			mensajes.error("No ha registrado el AÑO para una EXPORTACIÓN con refrendo.");			
		}	
		else if(Integer.parseInt(anio) > fechaAnexo.getAnio()){
				mensajes.error("El AÑO DE LA EXPORTACIÓN con refrendo [%s] no debe ser mayor que el del PERIODO INFORMADO [%s/%s].", anio, fechaAnexo.getAnio(), fechaAnexo.getMes());					
		}		
	}
	
	//el regimen debe existir en el catalogo SICE o ECUAPASS segun el periodo
	private void validarRegimen(String regimen, boolean exportacionConRefrendo, AyudanteMensajes mensajes){
		
			if(!exportacionConRefrendo && regimen != null){
				mensajes.error("Para una EXPORTACIÓN SIN REFRENDO, no se debe reportar el REGIMEN");
				return;				
			}			
			if(StringUtil.isNullOrEmpty(regimen)){
				mensajes.error("No ha registrado el CÓDIGO DE REGIMEN para una EXPORTACIÓN con refrendo.");			
			}	
			else
			{
				// Looked up before the period branch but used only by the ECUAPASS check, which
				// needs the regime type.
				ItemRegimenAduaneroValidacion regAduanero = this.catalogos.obtenerRegimenAduanero(regimen);
				if(fechaAnexo.getAnio() == ANIO_2012 && fechaAnexo.getMes() <= NUEVE )
				{
					// 	valida contra el catalogo SICE antes de octubre de 2012
					this.validarRegimenAduanero(regimen, mensajes);
				}
				else if(fechaAnexo.getAnio() < ANIO_2012 )
				{
					// 	valida contra el catalogo SICE antes de octubre de 2012
					this.validarRegimenAduanero(regimen, mensajes);
				}
				// desde octubre de 2012 valida contra el catalogo ECUAPASS
				// y rechaza regimenes de importacion
				else if ( (fechaAnexo.getAnio() == ANIO_2012 && fechaAnexo.getMes() >= 10 ) || ( fechaAnexo.getAnio() > ANIO_2012))
				{
					this.validarRegimenEcuapass(regimen, mensajes,	regAduanero);										
				}				
			}		
	}

	//el correlativo se usa para verificar el verificador
	private int validarCorrelativo(String correlativo, boolean exportacionConRefrendo, boolean aplicaNuevaNumeracionSENAE, String regimen, String distritoAduanero, String anio, AyudanteMensajes mensajes){
		
			if(!exportacionConRefrendo && correlativo != null){
				mensajes.error("Para una EXPORTACIÓN SIN REFRENDO, no se debe reportar el CORRELATIVO");
				return -1;				
			}			
			if(StringUtil.isNullOrEmpty(correlativo)){
				mensajes.error("No ha registrado el CÓDIGO CORRELATIVO para una EXPORTACIÓN con refrendo.");			
			}	
			else if(aplicaNuevaNumeracionSENAE){
				// Only the length is checked here; the characters themselves are not checked to be
				// digits.
				if(correlativo.length() != OCHO){					
					mensajes.error("El CÓDIGO CORRELATIVO reportado [%s] no es correcto. Debe tener 8 digitos de longitud.", correlativo);				
				}				
			}
			else{
				if(correlativo.length() == SEIS){ 
					return this.procesarAnteriorNumeracionSENAE(distritoAduanero, anio, regimen, correlativo);
				}
				mensajes.error("El CÓDIGO CORRELATIVO reportado [%s] no es correcto. Debe tener 6 digitos de longitud.", correlativo);
			}
			return -1;
	}
	
	
	//el verificador solo se valida con la numeracion SENAE anterior
	
	private void validarVerificador(String verificador, boolean exportacionConRefrendo, int verificadorGenerado, boolean aplicaNuevaNumeracionSENAE, String correlativo, AyudanteMensajes mensajes)	{
			
			if(!exportacionConRefrendo && verificador != null){
				mensajes.error("Para una EXPORTACIÓN SIN REFRENDO, no se debe reportar el VERIFICADOR");
				return;				
			}			
			if(aplicaNuevaNumeracionSENAE){
				return;
			}				
			if(StringUtil.isNullOrEmpty(verificador)){
				mensajes.error("No ha registrado el VERIFICADOR para una EXPORTACIÓN con refrendo.");			
			}	
			else if(!Integer.valueOf(verificadorGenerado).equals(Ints.tryParse(verificador))){
				mensajes.error("El CÓDIGO CORRELATIVO informado [%s] para una EXPORTACIÓN con refrendo no es válido, " +
							"o el VERIFICADOR reportado [%s] no es correcto.", correlativo, verificador);
			}
			
	}
	
	/**
	 * Only presence is checked; the document's format is not.
	 */
	private void validarDocumentoTransporte(String docTransporte, boolean exportacionConRefrendo, AyudanteMensajes mensajes){
				
		if(!exportacionConRefrendo && docTransporte != null){
			mensajes.error("Para una EXPORTACIÓN SIN REFRENDO, no se debe reportar el DOCUMENTO DE TRANSPORTE");
			return;							
		}
		
		if(StringUtil.isNullOrEmpty(docTransporte)){
			mensajes.error("No ha informado el DOCUMENTO DE TRANSPORTE para una EXPORTACIÓN con refrendo.");			
		}			
	}	
	
	//la fecha de transaccion debe pertenecer al periodo informado
	private void validarFechaTransaccion(String fechaTransaccion, AyudanteMensajes mensajes) throws ParseException
	{
		// A malformed date, or an out-of-range field (IllegalFieldValueException), throws
		// IllegalArgumentException from Joda; validar reports it as an error of this record.
		LocalDate fecha = DATE_TIME_FORMATTER.parseLocalDate(fechaTransaccion);
		
		if(esMicroEmpresa)
		{
			validarMesesParaMicroEmpresa(fechaTransaccion, mensajes, fecha);
		}		
		else
		if (!ValidacionesComunes.fechaEnPeriodo(fecha, fechaAnexo, fechaSiguienteAnexo))
		{
			mensajes.error(
					"La FECHA DE LA TRANSACCION para la EXPORTACIÓN [%s] debe pertenecer al periodo informado [%s/%s]",
					fechaTransaccion, fechaAnexo.getAnio(), fechaAnexo.getMes());
		}				
		
	}																
	
	//la fecha de emisión del comprobante de venta no debe exceder el periodo informado
	private void validarFechaEmisionComprobanteVenta(String fechaEmision, AyudanteMensajes mensajes)
	{
		try
		{
			LocalDate fecha = DATE_TIME_FORMATTER.parseLocalDate(fechaEmision);
			
		  if(!(fecha.isBefore(fechaSiguienteAnexo.asLocalDate())))		    
		  {
			  mensajes.error(
						"La FECHA DE EMISIÓN DEL COMPROBANTE DE VENTA para la EXPORTACIÓN [%s] debe ser anterior o corresponder al periodo informado [%s/%s]",
						fechaEmision, fechaAnexo.getAnio(), fechaAnexo.getMes());

		  }
		}
		catch (IllegalArgumentException e) 
		{
			logger.error("Error al procesar la FECHA DE EMISIÓN DEL COMPROBANTE DE VENTA -->"
					+ e.getMessage());
			mensajes.error("No fue posible procesar la FECHA DE EMISIÓN DEL COMPROBANTE DE VENTA para la EXPORTACIÓN ["
					+ fechaEmision + "]");
		}
		
	}
	
	/**
	 * Records with only warnings are not added to the context; the header names the record by its
	 * export kind and comprobante type.
	 */
	private void procesarMensajes(AyudanteMensajes mensajes,
			ContextoErrores ctxErrores, String exportacionDe,
			String tipoComprobante) throws ExcepcionErroresExcedidos
	{
		if (mensajes.hayErrores())
		{
			ctxErrores.addErrorDetalleAnexoValidacion(
					mensajes.getContenedorMensajes(),
					String.format(
							"%n--> EL DETALLE DE EXPORTACIONES [%s] CON TIPO DE COMPROBANTE [%s] PRESENTA LOS SIGUIENTES ERRORES:",
							exportacionDe, tipoComprobante));
		}
	}

	// calcula el digito verificador (modulo 11) de la numeracion SENAE anterior
	private int procesarAnteriorNumeracionSENAE(String distritoAduanero,
			String anio, String regimen, String correlativo)
	{		
		// Every part must be long enough and numeric; a short or non-digit part throws, and
		// validar's outer catch turns that into ValidacionATSRuntimeException.
		int verificadorCalculado = 0;
		verificadorCalculado += Integer
				.parseInt(distritoAduanero.substring(0, 1)) * 2;
		verificadorCalculado += Integer
				.parseInt(distritoAduanero.substring(1, 2)) * 3;
		verificadorCalculado += Integer
				.parseInt(distritoAduanero.substring(2, 3)) * 4;

		verificadorCalculado += Integer.parseInt(anio.substring(2, 3)) * 5;
		verificadorCalculado += Integer.parseInt(anio.substring(3, 4)) * 6;

		verificadorCalculado += Integer.parseInt(regimen.substring(0, 1)) * 7;
		verificadorCalculado += Integer.parseInt(regimen.substring(1, 2)) * 8;

		verificadorCalculado += Integer.parseInt(correlativo.substring(0, 1)) * 9;
		verificadorCalculado += Integer.parseInt(correlativo.substring(1, 2)) * 3;
		verificadorCalculado += Integer.parseInt(correlativo.substring(2, 3)) * 4;
		verificadorCalculado += Integer.parseInt(correlativo.substring(3, 4)) * 5;
		verificadorCalculado += Integer.parseInt(correlativo.substring(4, 5)) * 6;
		verificadorCalculado += Integer.parseInt(correlativo.substring(5, 6)) * 7;

		verificadorCalculado %= 11;
		// A remainder of 10 cannot be a single digit, so it becomes 1; the result is always in
		// 0–9.
		verificadorCalculado = verificadorCalculado == 10 ? 1
				: verificadorCalculado;
			return verificadorCalculado;
	}
	
	//la informacion del refrendo solo se reporta en exportaciones con refrendo

	public void validarExportacionSinRefrendo(UnidadInformacion unidadExportacion, AyudanteMensajes mensajes){		
		
			String exportacionDe = (String) unidadExportacion
					.getValorIndividual("exportacionDe");			
			String distritoAduanero = (String) unidadExportacion
					.getValorIndividual("distAduanero");
			// en una exportacion sin refrendo no se debe reportar el refrendo
			if(!Constantes.EXPORTACION_CON_REFRENDO.equals(exportacionDe) && distritoAduanero != null)
				mensajes.error("La información del refrendo no se debe reportar con exportaciones del Tipo Sin Refrendo o de Servicios");		
	}
	
	/**
	 * Copies accumulated warnings, plain warnings and errors from a delegated validator into this
	 * record's helper; an absent Optional adds nothing.
	 */
	private void agregarResultados(AyudanteMensajes mensajes,
			Optional<AyudanteMensajes> resultadoValidacion)
	{
		if (resultadoValidacion.isPresent())
		{
			AyudanteMensajes ayudanteMensajes = resultadoValidacion.get();

			if (ayudanteMensajes.hayAdvertenciasLista())
				mensajes.advertenciasLista(ayudanteMensajes
						.getContenedorMensajes().getListaWarningsAcumulados());

			if (ayudanteMensajes.hayAdvertencias())
				mensajes.advertencias(ayudanteMensajes.getContenedorMensajes()
						.getListaWarnings());

			if (ayudanteMensajes.hayErrores())
				mensajes.errores(ayudanteMensajes.getContenedorMensajes()
						.getListaErrores());
		}
	}	

	private void validarRegimenAduanero(String regimen,
			AyudanteMensajes mensajes)
	{
		// para todo periodo anterior a octubre de 2012
		// valida contra el catalogo SICE
		if(!catalogos.existeRegimenAdu(regimen, false))
			mensajes.error(
					"El CÓDIGO DE REGIMEN SICE reportado [%s] no existe en los catálogos del S.R.I. para [%s/%s].", regimen, fechaAnexo.getAnio(), fechaAnexo.getMes());									
	}

	/**
	 * Called here only with esAnexoDesdeMarzo2015 true, so the accepted types are "20" and "21".
	 * The identification is then checked against the first character of the catalog entry's
	 * identification code.
	 */
	private void validarIdentificacion(AyudanteMensajes mensajes, String tipoIdClienteEx, String identificacionClienteEx,
			boolean esAnexoDesdeMarzo2015, SecuencialesTransacciones infoTransaccion) {

		if (esAnexoDesdeMarzo2015) {
			if (!"20".equals(tipoIdClienteEx) && !"21".equals(tipoIdClienteEx)) {
				mensajes.error("El TIPO DE IDENTIFICACIÓN DEL CLIENTE en Exportaciones [%s] no es válido para el periodo [%s/%s].",
						tipoIdClienteEx, fechaAnexo.getMes(), fechaAnexo.getAnio());
			}
		}
		else {
			if (!"09".equals(tipoIdClienteEx)) {
				mensajes.error("El TIPO DE IDENTIFICACIÓN DEL CLIENTE en Exportaciones [%s] no es válido para el periodo [%s/%s].",
						tipoIdClienteEx, fechaAnexo.getMes(), fechaAnexo.getAnio());
			}
		}

		if (!ValidacionesGlobales.validaIdentificacion(infoTransaccion.getCodigoIdentificacion().charAt(0), identificacionClienteEx)) {
			mensajes.error("El ID CLIENTE [%s] no es válido para el TIPO [%s].", identificacionClienteEx, infoTransaccion.getCodigoIdentificacion());
		}
	}

	private void validarCamposNulos(AyudanteMensajes mensajes, String tipoIdClienteEx, String identificacionClienteEx,
			String parteRelacionadaClienteEx) {
		if (tipoIdClienteEx != null) {
			mensajes.error("El TIPO DE IDENTIFICACIÓN DEL CLIENTE en Exportaciones [%s] no es válido para el periodo [%s/%s].",
					tipoIdClienteEx, fechaAnexo.getMes(), fechaAnexo.getAnio());
		}
		if (identificacionClienteEx != null) {
			mensajes.error("LA IDENTIFICACIÓN DEL CLIENTE en Exportaciones [%s] no es válido para el periodo [%s/%s].",
				identificacionClienteEx, fechaAnexo.getMes(), fechaAnexo.getAnio());
		}
		if (parteRelacionadaClienteEx != null) {
			mensajes.error("EL CAMPO PARTE RELACIONADA en Exportaciones [%s] no es válido para el periodo [%s/%s].",
				parteRelacionadaClienteEx, fechaAnexo.getMes(), fechaAnexo.getAnio());
		}
	}
	
	/**
	 * An import-type regime is rejected before the catalog check, so it gets only the regime-type
	 * error. A regime with no catalog entry or no type falls through to the ECUAPASS existence
	 * check.
	 */
	private void validarRegimenEcuapass(String regimen,
			AyudanteMensajes mensajes, ItemRegimenAduaneroValidacion regAduanero)
	{
		if (regAduanero != null && regAduanero.getTipoRegimen() != null
				&& regAduanero.getTipoRegimen().contains("IMPORTACION"))
			mensajes.error(
					"El TIPO DE REGIMEN reportado [%s] no es válido para EXPORTACIONES de ATS, para [%s/%s]..",
					regAduanero.getTipoRegimen(), fechaAnexo.getAnio(),
					fechaAnexo.getMes());
		else if (!this.catalogos.existeRegimenAdu(regimen, true))
		{
			mensajes.error(
					"El CÓDIGO DE REGIMEN ECUAPASS reportado [%s] no existe en los catálogos del S.R.I. para [%s/%s].",
					regimen, fechaAnexo.getAnio(), fechaAnexo.getMes());
		}
	}
	
	// para microempresas el periodo es semestral: junio cubre enero-junio y diciembre julio-diciembre
	private void validarMesesParaMicroEmpresa(String fechaTransaccion,
			AyudanteMensajes mensajes, LocalDate fecha)
	{
		int mesPresentacion = fecha.getMonthOfYear();			
			
		if ((fechaAnexo.getAnio() != fecha.getYear()) || 
			(fechaAnexo.getMes() == JUNIO && mesPresentacion > JUNIO) ||
			(fechaAnexo.getMes() == DICIEMBRE && mesPresentacion <= JUNIO))
		{
			mensajes.error(
					"La FECHA DE LA TRANSACCION para la EXPORTACIÓN [%s] debe pertenecer al periodo informado [%s/%s] para microempresas",
					fechaTransaccion, fechaAnexo.getAnio(), fechaAnexo.getMes());
		}
	}

	
}
