package ec.gob.sri.anexo.ats.validacion.util;

import java.math.BigDecimal;

/**
 * Comparaciones numéricas con tolerancia.
 */
public final class RangosNumericos {

    private RangosNumericos() {
    }

    /**
     * Verdadero cuando la diferencia, en cualquier sentido, no pasa la tolerancia.
     */
    public static boolean valorEnRango(BigDecimal valor, BigDecimal esperado, BigDecimal tolerancia) {
        return valor.subtract(esperado).abs().compareTo(tolerancia) <= 0;
    }
}
