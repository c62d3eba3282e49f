package ec.gob.sri.anexo.persistencia.dao.service;

import javax.ejb.Local;

/**
 * Servicio de persistencia del servidor que el contenedor inyecta en los beans.
 */
@Local
public interface IPersistenciaDao {
}
