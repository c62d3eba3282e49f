/*
 * Static lookup tables sort voucher type codes by whether their amounts add to or subtract from a
 * sales total, with one pair of maps for the earlier period and one for the later period, as the
 * field names mark. Each key is a type code and each value is only a readable label. The static
 * block fills all four maps once, when the class loads, so callers see them already populated.
 */
package ec.gob.sri.anexo.ats.validacion.catalogos;

import java.util.Hashtable;
import java.util.Map;

public class ItemComprobantesCalculoTotalVentas {

	/**
	 * Hashtable is synchronized and rejects null keys or values. Lookups match the exact key
	 * string, so "05" is found but "5" is not.
	 */
	public static Map<String,String> tiposComprobantesSumanPeriodoEne2000AFeb2015 = new Hashtable<String, String>();
	public static Map<String,String> tiposComprobantesRestanPeriodoEne2000AFeb2015 = new Hashtable<String, String>();
	
	public static Map<String,String> tiposComprobantesSumanPeriodoDesdeMar2015 = new Hashtable<String, String>();
	public static Map<String,String> tiposComprobantesRestanPeriodoDesdeMar2015 = new Hashtable<String, String>();
	
	static{

		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("05", "Notas de debito");
		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("18","documentos autorizados en ventas excepto nc y nd ");
		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("44", "comprobante de contribuciones y aportes");
		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("48", "nota de debito por reembolso emitida por internet");
		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("49", "proveedor directo de exportador bajo regimen especial");
		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("50", "a instituciones  y empresas publicas que perciben ingresos");
		tiposComprobantesSumanPeriodoEne2000AFeb2015.put("52", "ND a instituciones del estado");
		
		tiposComprobantesRestanPeriodoEne2000AFeb2015.put("04", "notas de credito");
		tiposComprobantesRestanPeriodoEne2000AFeb2015.put("47", "notas de credito");
		tiposComprobantesRestanPeriodoEne2000AFeb2015.put("51", "notas de credito");
		
		// The later adding set repeats the earlier one without "48" and adds the three-digit codes
		// "370", "371" and "373".
		tiposComprobantesSumanPeriodoDesdeMar2015.put("05", "Notas de debito");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("18","documentos autorizados en ventas excepto nc y nd ");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("44", "comprobante de contribuciones y aportes");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("49", "proveedor directo de exportador bajo regimen especial");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("50", "a instituciones  y empresas publicas que perciben ingresos");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("52", "ND a instituciones del estado");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("370", "Factura operadora transporte socio");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("371", "Comprobante socio a operadora de transporte");
		tiposComprobantesSumanPeriodoDesdeMar2015.put("373", "Nota de debito operadora transporte socio");
				
		// The later subtracting set drops "47" and adds "372".
		tiposComprobantesRestanPeriodoDesdeMar2015.put("04", "notas de credito");
		tiposComprobantesRestanPeriodoDesdeMar2015.put("51", "notas de credito");
		tiposComprobantesRestanPeriodoDesdeMar2015.put("372", "Nota de credito operadora transporte socio");
	}
}
