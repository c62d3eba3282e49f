/*
 * Parses the whole annex into a DOM once, in the constructor. Each root child named as a section
 * becomes a queue of its detail elements, and each root child with no element children becomes a
 * trimmed header value. Other root children are dropped. Callers read the header and close it with
 * the first verificarContenido. For each section they open it with its isTiene*, pull batches with
 * analizar*, and close it with verificarContenido, which fails if any details remain. The state
 * shared across these calls is the queues, the current section and the header flag. Each detail
 * becomes a UnidadInformacion of simple values plus nested lists.
 */
package ec.gob.sri.anexo.ats.persistencia.api.analisis;

import com.google.common.collect.ImmutableSet;

import ec.gob.sri.anexo.ats.persistencia.api.excepciones.AnalisisDetallesRuntimeException;
import ec.gob.sri.anexo.ats.persistencia.api.excepciones.VerificacionContenidoRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Analizador del anexo ATS. Mantiene el anexo como DOM en memoria y entrega la cabecera y, por lotes,
 * los detalles de cada sección: primero se termina la cabecera con verificarContenido() y luego cada
 * sección que se pone en curso con su isTiene*.
 */
public class AnalizadorATS {

    private static final String COMPRAS = "compras";
    private static final String VENTAS = "ventas";
    private static final String VENTAS_ESTABLECIMIENTO = "ventasEstablecimiento";
    private static final String EXPORTACIONES = "exportaciones";
    private static final String RECAP = "recap";
    private static final String FIDEICOMISOS = "fideicomisos";
    private static final String ANULADOS = "anulados";
    private static final String RENDIMIENTOS = "rendFinancieros";
    /**
     * Root children with these names are treated as sections; any other root child can only be a
     * header value.
     */
    private static final Set<String> SECCIONES = ImmutableSet.of(COMPRAS, VENTAS, VENTAS_ESTABLECIMIENTO, EXPORTACIONES, RECAP,
            FIDEICOMISOS, ANULADOS, RENDIMIENTOS);
    /**
     * Listas anidadas de los detalles; se reconocen por nombre cuando vienen vacías.
     */
    private static final Set<String> LISTAS = ImmutableSet.of("formasDePago", "compensaciones", "air", "reembolsos");
    /**
     * Children of this element are merged into the parent detail's own values instead of forming a
     * list.
     */
    private static final String PAGO_EXTERIOR = "pagoExterior";

    /**
     * Insertion order follows the document. analizarCabecera hands out this same map, so
     * terminarAnalisis also empties any header unit already returned.
     */
    private final Map<String, String> datosCabecera = new LinkedHashMap<String, String>();
    /**
     * Detalles aún no entregados de las secciones presentes que no se han terminado.
     */
    private final Map<String, Queue<Element>> pendientes = new HashMap<String, Queue<Element>>();
    /**
     * One per analyzer and exposed through getContexto, so validators of the same annex can keep
     * running totals across batches.
     */
    private final ContextoAnalizadorAts contexto = new ContextoAnalizadorAts();
    /**
     * False until the first verificarContenido; while false, that call closes the header and
     * checks no section.
     */
    private boolean cabeceraTerminada;
    /**
     * Null when no section is open, including after a section is closed or analysis ends.
     */
    private String seccionEnCurso;

    /**
     * Analizador para el anexo en archivo (origen DIMM).
     */
    public AnalizadorATS(File archivo) {
        // The file URI is used as the system id, so the parser opens the file itself.
        this(new InputSource(archivo.toURI().toASCIIString()));
    }

    /**
     * Analizador para el anexo leído de un flujo (origen CORE).
     */
    public AnalizadorATS(InputStream flujo) {
        this(new InputSource(flujo));
    }

    private AnalizadorATS(InputSource fuente) {
        Element raiz;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            // Rejects any DOCTYPE. A document with one fails as a SAXException, and therefore
            // surfaces as VerificacionContenidoRuntimeException.
            fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            raiz = fabrica.newDocumentBuilder().parse(fuente).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Every parse or read failure is turned into this runtime exception, so callers see
            // one type for unreadable input.
            throw new VerificacionContenidoRuntimeException("No fue posible leer el XML del anexo: " + e.getMessage(), e);
        }
        for (Element hijo : hijos(raiz)) {
            String nombre = hijo.getNodeName();
            if (SECCIONES.contains(nombre)) {
                // If a section name appears twice under the root, the later queue replaces the
                // earlier one. For example, compras with three detail elements yields a queue of
                // three.
                pendientes.put(nombre, new ArrayDeque<Element>(hijos(hijo)));
            } else if (hijos(hijo).isEmpty()) {
                // A non-section child that has element children fails this test and is not kept
                // anywhere. A repeated header name keeps its last value.
                datosCabecera.put(nombre, hijo.getTextContent().trim());
            }
        }
    }

    /**
     * @return los datos simples de la raíz del anexo (Anio, Mes, totalVentas, numEstabRuc, ...)
     */
    public UnidadInformacion analizarCabecera() {
        // The nested-list map is new on each call, but the value map is shared with this analyzer.
        return new UnidadInformacion(datosCabecera, new HashMap<String, List<UnidadInformacion>>());
    }

    public boolean isTieneCompras() {
        return isTiene(COMPRAS);
    }

    public boolean isTieneVentas() {
        return isTiene(VENTAS);
    }

    public boolean isTieneVentasEstablecimiento() {
        return isTiene(VENTAS_ESTABLECIMIENTO);
    }

    public boolean isTieneExportaciones() {
        return isTiene(EXPORTACIONES);
    }

    public boolean isTieneRecap() {
        return isTiene(RECAP);
    }

    public boolean isTieneFideicomisos() {
        return isTiene(FIDEICOMISOS);
    }

    public boolean isTieneAnulados() {
        return isTiene(ANULADOS);
    }

    public boolean isTieneRendimientos() {
        return isTiene(RENDIMIENTOS);
    }

    /**
     * @return true si la sección en curso tiene detalles aún no entregados
     */
    public boolean isTieneMasDetalles() {
        // False when no section is open, so it also turns false after verificarContenido closes a
        // section.
        return seccionEnCurso != null && !pendientes.get(seccionEnCurso).isEmpty();
    }

    public List<UnidadInformacion> analizarCompras(int maximo) {
        return analizar(COMPRAS, maximo);
    }

    public List<UnidadInformacion> analizarVentas(int maximo) {
        return analizar(VENTAS, maximo);
    }

    public List<UnidadInformacion> analizarVentasEstablecimiento(int maximo) {
        return analizar(VENTAS_ESTABLECIMIENTO, maximo);
    }

    public List<UnidadInformacion> analizarExportaciones(int maximo) {
        return analizar(EXPORTACIONES, maximo);
    }

    public List<UnidadInformacion> analizarRecaps(int maximo) {
        return analizar(RECAP, maximo);
    }

    public List<UnidadInformacion> analizarFideicomisos(int maximo) {
        return analizar(FIDEICOMISOS, maximo);
    }

    public List<UnidadInformacion> analizarAnulados(int maximo) {
        return analizar(ANULADOS, maximo);
    }

    public List<UnidadInformacion> analizarRendimientos(int maximo) {
        return analizar(RENDIMIENTOS, maximo);
    }

    /**
     * Termina la parte en curso: la cabecera en la primera llamada, luego la sección en curso.
     *
     * @throws VerificacionContenidoRuntimeException
     *             si la sección en curso tiene detalles sin analizar
     */
    public void verificarContenido() {
        if (!cabeceraTerminada) {
            cabeceraTerminada = true;
        } else if (seccionEnCurso != null) {
            // The count of details never polled from the open section's queue.
            int sinAnalizar = pendientes.get(seccionEnCurso).size();
            if (sinAnalizar > 0) {
                // The section stays open and its queue stays in place, so the error can be
                // reported without losing state.
                throw new VerificacionContenidoRuntimeException(String.format("La seccion [%s] del anexo tiene %d detalles sin analizar",
                        seccionEnCurso, sinAnalizar));
            }
            // Removing the queue makes later isTiene calls for this section return false, so a
            // closed section cannot be opened again.
            pendientes.remove(seccionEnCurso);
            seccionEnCurso = null;
        }
    }

    public ContextoAnalizadorAts getContexto() {
        return contexto;
    }

    /**
     * Libera el DOM y el estado del análisis.
     */
    public void terminarAnalisis() {
        pendientes.clear();
        datosCabecera.clear();
        seccionEnCurso = null;
    }

    /**
     * Una respuesta verdadera pone la sección en curso.
     */
    private boolean isTiene(String seccion) {
        // Opening a section does not check the one already open; a switch leaves the previous
        // section's undelivered details in its queue.
        if (pendientes.containsKey(seccion)) {
            seccionEnCurso = seccion;
            return true;
        }
        return false;
    }

    private List<UnidadInformacion> analizar(String seccion, int maximo) {
        // Only the open section can be read; asking for another one, or asking when none is open,
        // throws.
        if (!seccion.equals(seccionEnCurso)) {
            throw new AnalisisDetallesRuntimeException(String.format("No se pueden analizar los detalles de [%s]: la seccion en curso es [%s]",
                    seccion, seccionEnCurso));
        }
        Queue<Element> detalles = pendientes.get(seccion);
        List<UnidadInformacion> unidades = new ArrayList<UnidadInformacion>();
        // A maximo of zero or less returns an empty list and leaves the queue untouched. With 5
        // pending and maximo 2, successive calls return 2, 2 and 1 units, and then
        // isTieneMasDetalles is false.
        while (unidades.size() < maximo && !detalles.isEmpty()) {
            // poll removes each detail, so every detail is delivered only once.
            unidades.add(crearUnidad(detalles.poll()));
        }
        return unidades;
    }

    private UnidadInformacion crearUnidad(Element elemento) {
        Map<String, String> datos = new LinkedHashMap<String, String>();
        Map<String, List<UnidadInformacion>> listas = new LinkedHashMap<String, List<UnidadInformacion>>();
        agregarHijos(elemento, datos, listas);
        return new UnidadInformacion(datos, listas);
    }

    /**
     * Los elementos simples van a los datos; los de pagoExterior también; los demás son listas, con una
     * unidad por hijo.
     */
    private void agregarHijos(Element elemento, Map<String, String> datos, Map<String, List<UnidadInformacion>> listas) {
        // Works recursively: pagoExterior feeds the same maps, so one of its values with the same
        // name as a detail value overwrites it.
        for (Element hijo : hijos(elemento)) {
            String nombre = hijo.getNodeName();
            List<Element> nietos = hijos(hijo);
            if (PAGO_EXTERIOR.equals(nombre)) {
                agregarHijos(hijo, datos, listas);
            } else if (nietos.isEmpty() && !LISTAS.contains(nombre)) {
                datos.put(nombre, hijo.getTextContent().trim());
            } else {
                List<UnidadInformacion> lista = new ArrayList<UnidadInformacion>();
                for (Element nieto : nietos) {
                    // A leaf item becomes a unit whose only value is keyed by its own name. For
                    // example, formasDePago containing formaPago 01 gives a list of one unit
                    // holding formaPago=01. Items with children are built as full units.
                    lista.add(hijos(nieto).isEmpty() ? crearUnidadSimple(nieto) : crearUnidad(nieto));
                }
                // If a list name repeats within one element, the later list replaces the earlier
                // one.
                listas.put(nombre, lista);
            }
        }
    }

    private UnidadInformacion crearUnidadSimple(Element elemento) {
        Map<String, String> datos = new LinkedHashMap<String, String>();
        datos.put(elemento.getNodeName(), elemento.getTextContent().trim());
        return new UnidadInformacion(datos, new HashMap<String, List<UnidadInformacion>>());
    }

    private static List<Element> hijos(Element elemento) {
        List<Element> hijos = new ArrayList<Element>();
        // Only element nodes are kept. Whitespace, text and comments never count as children, so
        // an element with text only is a leaf.
        for (Node nodo = elemento.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
            if (nodo.getNodeType() == Node.ELEMENT_NODE) {
                hijos.add((Element) nodo);
            }
        }
        return hijos;
    }
}
