package ec.gob.sri.anexo.ats.validacion.util;

import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

/**
 * Argumentos comunes de validar: el código del anexo (args[0]) y el contexto de errores (args[1]).
 */
public class ArgumentosValidacion {

    private final Long codigoAnexo;
    private final ContextoErrores contextoErrores;

    public ArgumentosValidacion(Object... args) {
        this.codigoAnexo = (Long) args[0];
        this.contextoErrores = (ContextoErrores) args[1];
    }

    public Long getCodigoAnexo() {
        return codigoAnexo;
    }

    public ContextoErrores getContextoErrores() {
        return contextoErrores;
    }
}
