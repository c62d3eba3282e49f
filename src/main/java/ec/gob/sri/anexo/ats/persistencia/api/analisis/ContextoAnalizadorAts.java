package ec.gob.sri.anexo.ats.persistencia.api.analisis;

import java.util.HashMap;
import java.util.Map;

/**
 * Atributos compartidos durante el análisis de un anexo, como los totales de compensaciones de ventas
 * y de establecimientos.
 */
public class ContextoAnalizadorAts {

    private final Map<String, Object> atributos = new HashMap<String, Object>();

    /**
     * @return el valor guardado con ese nombre, o null si no existe
     */
    public Object getAtributo(String nombre) {
        return atributos.get(nombre);
    }

    public void putAtributo(String nombre, Object valor) {
        atributos.put(nombre, valor);
    }
}
