package ec.gob.sri.anexo.validacion.reglas;

/**
 * Reglas de validación comunes a los anexos.
 */
public final class ValidacionesGlobales {

    private static final String CONSUMIDOR_FINAL = "9999999999999";

    private ValidacionesGlobales() {
    }

    /**
     * Verdadero si la identificación corresponde a su clase: R (RUC), C (cédula), F (consumidor
     * final), P (pasaporte) o E (identificación del exterior).
     */
    public static boolean validaIdentificacion(char tipo, String identificacion) {
        if (identificacion == null) {
            return false;
        }
        switch (tipo) {
            case 'C':
                return esCedula(identificacion);
            case 'R':
                return esRuc(identificacion);
            case 'F':
                return CONSUMIDOR_FINAL.equals(identificacion);
            case 'P':
            case 'E':
                return !identificacion.trim().isEmpty();
            default:
                return false;
        }
    }

    /**
     * Diez dígitos, provincia válida, tercer dígito menor a 6 y dígito verificador módulo 10.
     */
    private static boolean esCedula(String cedula) {
        if (!cedula.matches("\\d{10}") || !provinciaValida(cedula) || cedula.charAt(2) >= '6') {
            return false;
        }
        int suma = 0;
        for (int i = 0; i < 9; i++) {
            int producto = (cedula.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            suma += producto > 9 ? producto - 9 : producto;
        }
        return (10 - suma % 10) % 10 == cedula.charAt(9) - '0';
    }

    /**
     * Trece dígitos terminados en 001: persona natural sobre una cédula válida, entidad pública
     * (6) o sociedad privada (9) con provincia válida.
     */
    private static boolean esRuc(String ruc) {
        if (!ruc.matches("\\d{10}001") || !provinciaValida(ruc)) {
            return false;
        }
        char tercero = ruc.charAt(2);
        return tercero < '6' ? esCedula(ruc.substring(0, 10)) : tercero == '6' || tercero == '9';
    }

    private static boolean provinciaValida(String numero) {
        int provincia = Integer.parseInt(numero.substring(0, 2));
        return (provincia >= 1 && provincia <= 24) || provincia == 30;
    }
}
