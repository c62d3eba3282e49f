/*
 * Checks a client's tipoCliente and razón social against the period and identification type. From
 * the MAYO_2016 period on, when the client's id type equals the expected type's code, both fields
 * are required, with tipoCliente checked first. For any other id type both must be empty. Before
 * the period both must be empty whatever the id type. The first failure returns one error;
 * otherwise absent.
 */
package ec.gob.sri.anexo.ats.validacion;

import com.google.common.base.Optional;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.ContextoAnalizadorAts;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.NormativaPeriodos;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.texto.util.StringUtil;

/**
 * Valida los datos del cliente.
 */
public class TipoClienteValidador extends ValidadorBloque<ClienteInfo> {

    @Override
    public Optional<AyudanteMensajes> validar(FechaAnexo fechaAnexo, ClienteInfo clienteInfo, ContextoAnalizadorAts contextoAnalizadorAts) {
        if (fechaAnexo.perteneceAlPeriodo(NormativaPeriodos.MAYO_2016)) {
            // The expected code is the receiver of equals, so a null actual id type is just a
            // mismatch and goes to the branch where both fields must be empty.
            if (clienteInfo.getTipoIdClienteEsperado().getCodigo().equals(clienteInfo.getTipoIdCliente())) {
                if (StringUtil.isNullOrEmpty(clienteInfo.getTipoCliente())) {
                    return generarError("A partir de %1$tB-%1$tY debe indicar el tipo de cliente cuando el tipo de identificación es %2$s",
                            NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), clienteInfo.getTipoIdClienteEsperado().getCodigo());
                } else if (StringUtil.isNullOrEmpty(clienteInfo.getRazonSocial())) {
                    return generarError("A partir de %1$tB-%1$tY debe indicar la razón o denominación social del cliente cuando el tipo de identificación es %2$s",
                            NormativaPeriodos.MAYO_2016.getFechaInicio().toDate(), clienteInfo.getTipoIdClienteEsperado().getCodigo());
                }
            } else {
                if (!StringUtil.isNullOrEmpty(clienteInfo.getTipoCliente())) {
                    // These messages show the client's actual id type, while the required-field
                    // messages above show the expected code.
                    return generarError("No debe indicar el tipo de cliente cuando el tipo de identificación es %s", clienteInfo.getTipoIdCliente());
                } else if (!StringUtil.isNullOrEmpty(clienteInfo.getRazonSocial())) {
                    return generarError("No debe indicar la razón o denominación social del cliente cuando el tipo de identificación es %s", clienteInfo.getTipoIdCliente());
                }
            }
        } else {
            // Before the period the identification type is not consulted at all.
            if (!StringUtil.isNullOrEmpty(clienteInfo.getTipoCliente())) {
                return generarError("Antes de %1$tB-%1$tY no debe indicar el tipo de cliente", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            } else if (!StringUtil.isNullOrEmpty(clienteInfo.getRazonSocial())) {
                return generarError("Antes de %1$tB-%1$tY no debe indicar la razón o denominación social del cliente", NormativaPeriodos.MAYO_2016.getFechaInicio().toDate());
            }
        }
        return Optional.absent();
    }

    /**
     * Format arguments go to AyudanteMensajes.error, and each call returns a new single-error
     * helper.
     */
    private Optional<AyudanteMensajes> generarError(String mensaje, Object... argumentos) {
        AyudanteMensajes errores = new AyudanteMensajes();
        errores.error(mensaje, argumentos);
        return Optional.of(errores);
    }
}
