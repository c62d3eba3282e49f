package ec.gob.sri.anexo.ats.validacion.duplicados;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;

import javax.ejb.Local;

/**
 * Proporciona mensajes de duplicados para ser usados por el procesador de duplicados.
 * 
 */
@Local
public interface ProveedorMensajes {

    /**
     * Devuelve el mensaje para el duplicado.
     * 
     * @param datosDuplicado
     *            datos del duplicado
     * @param cuenta
     *            número de veces que se repite
     * 
     * @return el texto que corresponde al mensaje
     */
    public String obtenerMensajeDuplicado(UnidadInformacion datosDuplicado, int cuenta);

    /**
     * Devuelve el mensaje para el duplicado.
     * 
     * @param listaDatos
     *            nombre de la lista anidada del duplicado
     * @param datosDuplicado
     *            datos del duplicado
     * @param cuenta
     *            número de veces que se repite
     * 
     * @return el texto que corresponde al mensaje
     */
    public String obtenerMensajeDuplicadoInterno(UnidadInformacion datosDuplicado, int cuenta, String listaDatos);

    /**
     * Devuelve el encabezado para el duplicado.
     * 
     * @return el texto que corresponde al mensaje
     */
    public String obtenerEncabezado();

    /**
     * Devuelve el encabezado para el duplicado.
     * 
     * @param datosDuplicado
     *            datos del duplicado
     * 
     * @return el texto que corresponde al mensaje
     */
    public String obtenerEncabezadoInterno(UnidadInformacion datosDuplicado);

    /**
     * Establece el año del período del archivo en proceso.
     * 
     * @param anioPeriodo
     *            valor del período año
     */
    public void setAnioPeriodo(int anioPeriodo);

    /**
     * Establece el mes del período del archivo en proceso.
     * 
     * @param mesPeriodo
     *            valor del período mes
     */
    public void setMesPeriodo(int mesPeriodo);
}
