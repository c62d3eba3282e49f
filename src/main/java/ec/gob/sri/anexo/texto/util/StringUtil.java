/*
 * Null-safe text checks; a whitespace-only string counts as not empty.
 */
package ec.gob.sri.anexo.texto.util;

/**
 * Utilidades de texto.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String valor) {
        return valor == null || valor.isEmpty();
    }
}
