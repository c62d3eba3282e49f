package ec.gob.sri.anexo.ats.validacion.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Un registro repetido, las veces que se repite y los duplicados de sus listas internas.
 *
 * @param <T> tipo del contenido del registro
 */
public class InformacionDuplicado<T> {

    private final T contenido;
    private final int cuenta;
    private final Map<String, List<InformacionDuplicado<T>>> duplicadosInternos = new HashMap<>();

    public InformacionDuplicado(T contenido, int cuenta) {
        this.contenido = contenido;
        this.cuenta = cuenta;
    }

    public T getContenido() {
        return contenido;
    }

    public int getCuenta() {
        return cuenta;
    }

    /**
     * Registra los duplicados encontrados en la lista interna indicada (air, reembolsos, ...).
     */
    public void agregarDuplicadosInternos(String listaDatos, List<InformacionDuplicado<T>> duplicados) {
        duplicadosInternos.put(listaDatos, duplicados);
    }

    /**
     * @return los duplicados de esa lista, o null cuando no tiene
     */
    public List<InformacionDuplicado<T>> obtenerListaDuplicadosInternos(String listaDatos) {
        return duplicadosInternos.get(listaDatos);
    }
}
