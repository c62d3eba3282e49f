package ec.gob.sri.anexo.validacion.service;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

import javax.ejb.Local;

/**
 * Servicio de validación de un anexo.
 */
@Local
public interface IValidacion {

    /**
     * Valida el anexo descrito por los argumentos.
     *
     * @param args código del anexo, contexto de errores y, según el origen, argumentos adicionales
     * @throws ExcepcionErroresExcedidos cuando se supera el máximo de errores
     */
    void validar(Object... args) throws ExcepcionErroresExcedidos;
}
