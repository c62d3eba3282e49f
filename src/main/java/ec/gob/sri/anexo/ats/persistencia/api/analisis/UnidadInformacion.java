package ec.gob.sri.anexo.ats.persistencia.api.analisis;

import java.util.List;
import java.util.Map;

/**
 * Datos de un elemento del anexo (la cabecera o un detalle): sus valores simples por nombre y sus
 * listas anidadas (formasDePago, compensaciones, air, reembolsos, ...).
 */
public class UnidadInformacion {

    private final Map<String, String> datosIndividuales;
    private final Map<String, List<UnidadInformacion>> listasDatos;

    /**
     * @param datosIndividuales
     *            valores de los elementos simples, por nombre
     * @param listasDatos
     *            listas anidadas, por nombre del elemento que las contiene
     */
    public UnidadInformacion(Map<String, String> datosIndividuales, Map<String, List<UnidadInformacion>> listasDatos) {
        this.datosIndividuales = datosIndividuales;
        this.listasDatos = listasDatos;
    }

    public Map<String, String> getDatosIndividuales() {
        return datosIndividuales;
    }

    /**
     * @return el texto del elemento simple ("" si está vacío), o null si no existe
     */
    public Object getValorIndividual(String nombre) {
        return datosIndividuales.get(nombre);
    }

    /**
     * @return la lista anidada (vacía si el elemento no tiene hijos), o null si no existe
     */
    public List<UnidadInformacion> getListaDatos(String nombre) {
        return listasDatos.get(nombre);
    }
}
