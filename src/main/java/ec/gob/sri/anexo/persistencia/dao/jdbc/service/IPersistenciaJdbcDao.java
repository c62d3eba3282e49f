package ec.gob.sri.anexo.persistencia.dao.jdbc.service;

import java.sql.SQLException;

/**
 * Acceso por JDBC a los anexos guardados en el servidor.
 */
public interface IPersistenciaJdbcDao {

    /**
     * @param secuencialAnexo identificador del anexo
     * @return el anexo comprimido en zip tal como se guardó
     * @throws SQLException si falla la consulta o no existe un anexo con ese identificador
     */
    byte[] consultarArchivoAnexoPorId(long secuencialAnexo) throws SQLException;
}
