/*
 * Validates the export fields of one record. When exportacionDe is the
 * services-and-other-foreign-income code, the foreign income type, whether it was taxed abroad and
 * the tax amount must be present and consistent. For any other value all three must be empty.
 * validar reads the four fields and, for the services case, runs a presence check before the
 * content checks, returning the first error found. The presence helpers share the tagNulo instance
 * field, so obtenerTagsNulos has to clear it before it calls obtenerOtrosTagsNulos.
 */
package ec.gob.sri.anexo.ats.validacion;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.of;
import static ec.gob.sri.anexo.texto.util.StringUtil.isNullOrEmpty;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;

import java.util.Arrays;
import java.util.List;

public class TipoExportacionImportacionValidador extends Validador {

    private static final String OPCION_SI = "SI";
    /**
     * Message template whose %s receives the name of the first missing field.
     */
    public static final String EL_CAMPO_S_NO_ES_VALIDO_PORQUE_ESTA_VACIO_Y_ES_OBIGATORIO = "El campo %s no es válido porque esta vacío y es obigatorio para exportaciones de servicios";
    private static final String EXPORTACIONES_DE_SERVICIOS_U_OTROS_INGRESOS_DEL_EXTERIOR = "03";

    /**
     * Allowed answers for ingExtGravOtroPais. contains is case-sensitive, so "si" is rejected.
     */
    private final static List<String> OPCIONES_SI_NO = Arrays.asList("SI", "NO");
    private final UtilCatalogos catalogo = UtilCatalogos.crearInstancia();
    /**
     * Holds the name of the first missing field. Because it lives on the instance, its value
     * carries over between calls unless it is reset.
     */
    private String tagNulo;

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, UnidadInformacion informacion, boolean esMicroEmpresa) {

        String exportacionDe;
        String tipoIngresoDelExterior;
        String fueGravado;
        String valorGravado;
        exportacionDe = retornarValor(informacion, "exportacionDe");
        tipoIngresoDelExterior = retornarValor(informacion, "tipIngExt");
        fueGravado = retornarValor(informacion, "ingExtGravOtroPais");
        valorGravado = retornarValor(informacion, "impuestoOtroPais");

        // equals is called on the constant, so a null exportacionDe goes to the else branch.
        if (EXPORTACIONES_DE_SERVICIOS_U_OTROS_INGRESOS_DEL_EXTERIOR.equals(exportacionDe)) {
            // The presence check runs first, so the content checks below can count on
            // tipoIngresoDelExterior and fueGravado being non-null.
            Optional<AyudanteMensajes> errores = validarObligatoriedadDeCampos(tipoIngresoDelExterior, fueGravado, valorGravado);
            if (errores.isPresent()) {
                return errores;
            }
            return validarExportacionDeServicios(tipoIngresoDelExterior, fueGravado, valorGravado);
        } else {
            return validarOtrasExportaciones(tipoIngresoDelExterior, fueGravado, valorGravado);
        }

    }

    /**
     * Gives null when the field is absent. Any other value is cast to String, so a field holding
     * another type throws ClassCastException.
     */
    private String retornarValor(UnidadInformacion informacion, String nombreCampo) {
        return informacion.getValorIndividual(nombreCampo) == null ? null : (String) informacion.getValorIndividual(nombreCampo);
    }

    private Optional<AyudanteMensajes> validarObligatoriedadDeCampos(String tipoIngreso, String fueGravado, String valorGravado) {
        String tagNulo = obtenerTagsNulos(tipoIngreso, fueGravado, valorGravado);
        if (tagNulo != null) {
            return generarError(EL_CAMPO_S_NO_ES_VALIDO_PORQUE_ESTA_VACIO_Y_ES_OBIGATORIO, tagNulo);
        }

        return absent();
    }

    /**
     * Reports only the first missing field, in the order tipIngExt, ingExtGravOtroPais,
     * impuestoOtroPais. For example, tipoIngreso "X", fueGravado "SI" and valorGravado null give
     * "impuestoOtroPais". Only null counts as missing here; empty strings are caught later by
     * validarExportacionDeServicios.
     */
    private String obtenerTagsNulos(String tipoIngreso, String fueGravado, String valorGravado) {
        // The reset is required because obtenerOtrosTagsNulos leaves the field as it is when
        // nothing is missing and then returns it.
        tagNulo = null;
        if (tipoIngreso == null) {
            tagNulo = "tipIngExt";
        } else {
            tagNulo = obtenerOtrosTagsNulos(fueGravado, valorGravado);
        }
        return tagNulo;
    }

    private String obtenerOtrosTagsNulos(String fueGravado, String valorGravado) {
        if (fueGravado == null) {
            tagNulo = "ingExtGravOtroPais";
        } else if (valorGravado == null && OPCION_SI.equals(fueGravado)) {
            tagNulo = "impuestoOtroPais";
        }
        return tagNulo;
    }

    private Optional<AyudanteMensajes> validarExportacionDeServicios(String tipoIngresoDelExterior, String fueGravado, String valorGravado) {
        if (!catalogo.existeTipoIngresoDelExterior(tipoIngresoDelExterior)) {
            return generarError("El tipo de ingresos del exterior %s no es válido", tipoIngresoDelExterior);
        }
        // Rejects anything other than exactly SI or NO, including an empty string.
        if (!OPCIONES_SI_NO.contains(fueGravado)) {
            return generarError("Debe indicar si el ingreso del exterior fue gravado en otro pais");
        }
        if (OPCION_SI.equals(fueGravado)) {
            if (isNullOrEmpty(valorGravado)) {
                return generarError("Debe indicar el valor del impuesto gravado en otro país");
            }
        } else {
            if (!isNullOrEmpty(valorGravado)) {
                return generarError("El ingreso no fue gravado en otro país, por lo tanto no debe indicar ningún valor de impuesto");
            }
        }
        return absent();
    }

    private Optional<AyudanteMensajes> validarOtrasExportaciones(String tipoIngreso, String fueGravado, String valorGravado) {
        if (!isNullOrEmpty(tipoIngreso)) {
            return generarError("El tipo de ingresos del exterior solamente es requerido para exportaciones de servicios u otros ingresos del exterior (incluye activos intagibles)");
        }
        if (!isNullOrEmpty(fueGravado)) {
            return generarError("Indicar si el ingreso fue gravado es necesario solamente para exportaciones de servicios u otros ingresos del exterior (incluye activos intagibles)");
        }
        if (!isNullOrEmpty(valorGravado)) {
            return generarError("Indicar el valor gravado en otro país es necesario solamente para exportaciones de servicios u otros ingresos del exterior (incluye activos intagibles)");
        }
        return absent();
    }

    /**
     * Calls without arguments pass an empty array, so the message is used unchanged.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje, String... argumentos) {
        AyudanteMensajes errores = new AyudanteMensajes();
        errores.error(mensaje, argumentos);
        return of(errores);
    }
}
