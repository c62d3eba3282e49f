package ec.gob.sri.anexo.ats.validacion.duplicados;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.util.InformacionDuplicado;
import ec.gob.sri.anexo.ats.validacion.util.TipoDetalleATS;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * Interfaz que define el módulo que procesa los duplicados.
 * 
 */
@Local
public interface ProcesadorDuplicados {

    /**
     * Configura el procesador de duplicados.
     * 
     * @param contexto
     *            contexto donde se almacenan los errores
     * @param duplicados
     *            mapa que contiene la información acerca de los duplicados
     * @param universoHashes
     *            conjunto de hashes de los detalles revisados
     */
    public void configurar(ContextoErrores contexto, Map<String, InformacionDuplicado<UnidadInformacion>> duplicados, Set<String> universoHashes);

    /**
     * Procesa el posible duplicado indicado por parámetros.
     * 
     * @param tipoDetalle
     *            tipo del detalle
     * @param listasDatos
     *            nombres de las listas anidadas del detalle donde buscar duplicados internos
     * @param anioPeriodo
     *            año del período del anexo
     * @param mesPeriodo
     *            mes del período del anexo
     */
    public void procesarDuplicados(TipoDetalleATS tipoDetalle, String[] listasDatos, int anioPeriodo, int mesPeriodo) throws ExcepcionErroresExcedidos;

    /**
     * Termina el proceso de deduplicación ordinaria.
     */
    public void terminarProcesamiento();

}
