/*
 * Holds the CATALOGO table in memory as a single shared instance, with rows grouped by
 * TIPO_CATALOGO. inicializarCatalogos reads every row and swaps in the new grouping with one
 * volatile assignment, so a reader sees either the old set or the new one, never a mix. Lookups
 * all go through buscar, which scans one catalog's rows in query order and returns the first row
 * whose code matches; transaction, reference and validity date filter only when given. Public
 * methods turn that row into a boolean, a value or a model object. Until the first load, every
 * lookup finds nothing.
 */
package ec.gob.sri.anexo.ats.persistencia.catalogo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;

import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.catalogo.modelo.ItemComprobantesValidacion;
import ec.gob.sri.anexo.catalogo.modelo.ItemRegimenAduaneroValidacion;
import ec.gob.sri.anexo.catalogo.modelo.ItemSecuencialComprobanteValidacion;
import ec.gob.sri.anexo.catalogo.modelo.ParaisoFiscal;
import ec.gob.sri.anexo.catalogo.modelo.SecuencialesTransacciones;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Catálogos del anexo cargados en memoria desde la tabla CATALOGO; una sola instancia compartida.
 */
public class UtilCatalogos {

    private static final Logger logger = Logger.getLogger(UtilCatalogos.class);
    /**
     * Created when the class loads; every caller shares this one instance and its loaded catalogs.
     */
    private static final UtilCatalogos INSTANCIA = new UtilCatalogos();

    private static final String IVA = "IVA";
    private static final String TIPO_IDENTIFICACION = "TIPO_IDENTIFICACION";
    private static final String COMPROBANTE = "COMPROBANTE";
    private static final String COMPROBANTE_TRANSACCION = "COMPROBANTE_TRANSACCION";
    private static final String COMPROBANTE_ANULADO = "COMPROBANTE_ANULADO";
    private static final String TIPO_EMISION = "TIPO_EMISION";
    private static final String FORMA_PAGO = "FORMA_PAGO";
    private static final String PAIS = "PAIS";
    private static final String PARAISO_FISCAL = "PARAISO_FISCAL";
    private static final String TIPO_PROVEEDOR = "TIPO_PROVEEDOR";
    private static final String TIPO_ESTABLECIMIENTO = "TIPO_ESTABLECIMIENTO";
    private static final String TIPO_INGRESO_EXTERIOR = "TIPO_INGRESO_EXTERIOR";
    private static final String TIPO_EXPORTACION = "TIPO_EXPORTACION";
    private static final String REGIMEN_SICE = "REGIMEN_SICE";
    private static final String REGIMEN_ECUAPASS = "REGIMEN_ECUAPASS";
    private static final String DISTRITO_ADUANERO = "DISTRITO_ADUANERO";
    /**
     * Used as the transaction filter for the export lookups in the COMPROBANTE_TRANSACCION
     * catalog.
     */
    private static final String TX_EXPORTACIONES = "4";

    /**
     * There is no ORDER BY, so when several rows could match, which one counts as first depends on
     * the order the database returns.
     */
    private static final String CONSULTA = "SELECT TIPO_CATALOGO, CODIGO, TRANSACCION, REFERENCIA, "
            + "VIGENCIA_DESDE, VIGENCIA_HASTA, VALOR FROM CATALOGO";

    /**
     * Filas de cada catálogo, por tipo de catálogo; se reemplaza entera en cada carga.
     */
    private volatile ListMultimap<String, Registro> catalogos = ImmutableListMultimap.of();

    /**
     * Private, so the only instance is INSTANCIA.
     */
    private UtilCatalogos() {
    }

    /**
     * Despite its name, this returns the same instance on every call.
     */
    public static UtilCatalogos crearInstancia() {
        return INSTANCIA;
    }

    /**
     * Carga de nuevo todos los catálogos desde la conexión. Cierra la conexión del SERVIDOR y deja
     * abierta la del DIMM.
     */
    public void inicializarCatalogos(Connection conexion, FuenteEnum fuente) throws SQLException {
        // Statement and result set are closed by the try-with-resources before the finally block
        // runs.
        try (PreparedStatement sentencia = conexion.prepareStatement(CONSULTA);
             ResultSet filas = sentencia.executeQuery()) {
            ImmutableListMultimap.Builder<String, Registro> nuevos = ImmutableListMultimap.builder();
            while (filas.next()) {
                nuevos.put(filas.getString("TIPO_CATALOGO"), new Registro(filas.getString("CODIGO"),
                        filas.getString("TRANSACCION"), filas.getString("REFERENCIA"),
                        fecha(filas.getDate("VIGENCIA_DESDE")), fecha(filas.getDate("VIGENCIA_HASTA")),
                        filas.getBigDecimal("VALOR")));
            }
            // The map is replaced only after every row has been read, so an SQLException partway
            // through leaves the previous catalogs in place.
            catalogos = nuevos.build();
            logger.info(String.format("Catálogos cargados desde %s: %d registros", fuente, catalogos.size()));
        } finally {
            // For SERVIDOR the connection is closed even when the query fails; for any other
            // source the caller keeps and closes it.
            if (fuente == FuenteEnum.SERVIDOR) {
                conexion.close();
            }
        }
    }

    /**
     * Porcentaje de IVA (0.12) vigente el primer día del mes, o null si no hay.
     */
    public BigDecimal obtenerPorcentajeIVA(int anio, int mes) {
        // Uses the first day of the month. For example, anio 2016 and mes 5 are checked as
        // 2016-05-01. A month outside 1 to 12 makes Joda throw.
        LocalDate fecha = new LocalDate(anio, mes, 1);
        for (Registro registro : catalogos.get(IVA)) {
            if (registro.vigente(fecha)) {
                return registro.valor;
            }
        }
        return null;
    }

    public boolean existeTipoEmisionComprobante(String codigo, Date fecha) {
        // A null date makes LocalDate.fromDateFields throw IllegalArgumentException; the same
        // holds for existeFormaPago.
        return buscar(TIPO_EMISION, codigo, null, null, LocalDate.fromDateFields(fecha)) != null;
    }

    public boolean existeFormaPago(String codigo, Date fecha) {
        return buscar(FORMA_PAGO, codigo, null, null, LocalDate.fromDateFields(fecha)) != null;
    }

    public boolean existePais(String codigo) {
        // No date filter here: a row with this code matches whatever its validity dates.
        return buscar(PAIS, codigo, null, null, null) != null;
    }

    /**
     * Paraíso fiscal vigente en la fecha con ese código numérico.
     */
    public Optional<ParaisoFiscal> obtenerParaisoFiscalPorCodigo(LocalDate fecha, Long codigo) {
        // A null code returns absent. The row's REFERENCIA is parsed as a Long, so a non-numeric
        // value throws NumberFormatException.
        Registro registro = buscar(PARAISO_FISCAL, codigo == null ? null : codigo.toString(), null, null, fecha);
        return registro == null ? Optional.<ParaisoFiscal>absent()
                : Optional.of(new ParaisoFiscal(Long.valueOf(registro.referencia)));
    }

    public boolean existeTipoProveedor(String codigo) {
        return buscar(TIPO_PROVEEDOR, codigo, null, null, null) != null;
    }

    public boolean existeTipoEstablecimiento(String codigo) {
        return buscar(TIPO_ESTABLECIMIENTO, codigo, null, null, null) != null;
    }

    public boolean existeTipoIngresoDelExterior(String codigo) {
        return buscar(TIPO_INGRESO_EXTERIOR, codigo, null, null, null) != null;
    }

    /**
     * Verdadero si el tipo de comprobante puede reportarse anulado.
     */
    public boolean existeSecuencialComprobante(String tipoComprobante) {
        // Looks in the COMPROBANTE_ANULADO catalog, not in COMPROBANTE.
        return buscar(COMPROBANTE_ANULADO, tipoComprobante, null, null, null) != null;
    }

    /**
     * Clase de identificación del tipo en la transacción, o null si el par no existe.
     */
    public SecuencialesTransacciones obtenerInfoTransaccion(String tipoIdentificacion, String tipoTransaccion) {
        // A null transaction returns null without a lookup; a null identification type also ends
        // in null, because buscar never matches a null code.
        Registro registro = tipoTransaccion == null ? null
                : buscar(TIPO_IDENTIFICACION, tipoIdentificacion, tipoTransaccion, null, null);
        return registro == null ? null : new SecuencialesTransacciones(registro.referencia);
    }

    /**
     * Combinación de identificación, comprobante y transacción, o null si no es válida.
     */
    public ItemSecuencialComprobanteValidacion obtenerTipoComprobante(String tipoIdentificacion, String tipoComprobante,
            String tipoTransaccion) {
        // The voucher type is the code searched, while transaction and identification type filter
        // as transaction and reference. Any of the three being null gives null.
        if (tipoIdentificacion == null || tipoTransaccion == null
                || buscar(COMPROBANTE_TRANSACCION, tipoComprobante, tipoTransaccion, tipoIdentificacion, null) == null) {
            return null;
        }
        return new ItemSecuencialComprobanteValidacion(tipoIdentificacion, tipoComprobante, tipoTransaccion);
    }

    public ItemComprobantesValidacion obtenerComprobante(String tipoComprobante) {
        Registro registro = buscar(COMPROBANTE, tipoComprobante, null, null, null);
        if (registro == null) {
            return null;
        }
        // Only the row's start date is carried over, converted to a java.util.Date.
        return new ItemComprobantesValidacion(registro.desde == null ? null : registro.desde.toDate());
    }

    public boolean existeComprobanteExportacion(String tipoComprobante) {
        // Ignores the client's identification type; the overload below requires it and returns
        // false when it is null.
        return buscar(COMPROBANTE_TRANSACCION, tipoComprobante, TX_EXPORTACIONES, null, null) != null;
    }

    public boolean existeComprobanteExportacion(String tipoComprobante, String tipoIdCliente) {
        return tipoIdCliente != null
                && buscar(COMPROBANTE_TRANSACCION, tipoComprobante, TX_EXPORTACIONES, tipoIdCliente, null) != null;
    }

    public boolean existeTipoExportacion(String codigo) {
        return buscar(TIPO_EXPORTACION, codigo, null, null, null) != null;
    }

    /**
     * Régimen del catálogo ECUAPASS, o null si no existe.
     */
    public ItemRegimenAduaneroValidacion obtenerRegimenAduanero(String codigo) {
        Registro registro = buscar(REGIMEN_ECUAPASS, codigo, null, null, null);
        return registro == null ? null : new ItemRegimenAduaneroValidacion(registro.referencia);
    }

    /**
     * Verdadero si el régimen existe en el catálogo ECUAPASS (ecuapass) o SICE.
     */
    public boolean existeRegimenAdu(String codigo, boolean ecuapass) {
        // The flag picks which catalog to search: ECUAPASS when true, SICE when false.
        return buscar(ecuapass ? REGIMEN_ECUAPASS : REGIMEN_SICE, codigo, null, null, null) != null;
    }

    public boolean existeDistritoAduanero(String codigo) {
        return buscar(DISTRITO_ADUANERO, codigo, null, null, null) != null;
    }

    /**
     * Primera fila del catálogo con ese código; transacción, referencia y fecha nulas no filtran.
     */
    private Registro buscar(String tipo, String codigo, String transaccion, String referencia, LocalDate fecha) {
        // A null code never matches, so each public lookup returns false, null or absent for it.
        if (codigo == null) {
            return null;
        }
        for (Registro registro : catalogos.get(tipo)) {
            // A null filter accepts every row. A given filter only matches a row holding the equal
            // value, so rows with a null transaction or reference match only when that filter is
            // null too.
            if (codigo.equals(registro.codigo)
                    && (transaccion == null || transaccion.equals(registro.transaccion))
                    && (referencia == null || referencia.equals(registro.referencia))
                    && (fecha == null || registro.vigente(fecha))) {
                return registro;
            }
        }
        return null;
    }

    /**
     * Keeps a null date as null, which vigente treats as an open end.
     */
    private static LocalDate fecha(java.sql.Date fecha) {
        return fecha == null ? null : LocalDate.fromDateFields(fecha);
    }

    /**
     * Fila de la tabla CATALOGO.
     */
    private static final class Registro {

        private final String codigo;
        private final String transaccion;
        private final String referencia;
        private final LocalDate desde;
        private final LocalDate hasta;
        private final BigDecimal valor;

        private Registro(String codigo, String transaccion, String referencia, LocalDate desde, LocalDate hasta,
                BigDecimal valor) {
            this.codigo = codigo;
            this.transaccion = transaccion;
            this.referencia = referencia;
            this.desde = desde;
            this.hasta = hasta;
            this.valor = valor;
        }

        private boolean vigente(LocalDate fecha) {
            // Both ends are inclusive and a null end is open. With desde 2016-06-01 and no hasta,
            // 2016-05-01 is false and 2016-06-01 is true.
            return (desde == null || !fecha.isBefore(desde)) && (hasta == null || !fecha.isAfter(hasta));
        }
    }
}
