/*
 * Reads the stored file of one annex by its sequence number with a parameterized query. Each call
 * borrows its own connection from the DataSource.
 */
package ec.gob.sri.anexo.persistencia.dao.jdbc.impl;

import ec.gob.sri.anexo.persistencia.dao.jdbc.service.IPersistenciaJdbcDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Lee los anexos de la tabla ANEXO (ver anexo.sql) con las conexiones del DataSource dado.
 */
public class PersistenciaJdbcDao implements IPersistenciaJdbcDao {

    private static final String CONSULTA_ARCHIVO = "SELECT ARCHIVO FROM ANEXO WHERE SECUENCIAL = ?";

    private final DataSource dataSource;

    public PersistenciaJdbcDao(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public byte[] consultarArchivoAnexoPorId(long secuencialAnexo) throws SQLException {
        // try-with-resources closes the result set, statement and connection in reverse order,
        // even when an exception is thrown.
        try (Connection conexion = dataSource.getConnection();
                PreparedStatement sentencia = conexion.prepareStatement(CONSULTA_ARCHIVO)) {
            sentencia.setLong(1, secuencialAnexo);
            try (ResultSet resultado = sentencia.executeQuery()) {
                // No row means no such annex, which is reported as an SQLException. Only the first
                // row's column is read.
                if (!resultado.next()) {
                    throw new SQLException(String.format("No existe el anexo [%d]", secuencialAnexo));
                }
                // getBytes returns null when the column holds SQL NULL.
                return resultado.getBytes(1);
            }
        }
    }
}
