-- Tabla de anexos recibidos en el servidor: cada anexo se guarda comprimido en zip bajo su secuencial.
CREATE TABLE ANEXO (
    SECUENCIAL BIGINT PRIMARY KEY,
    ARCHIVO BLOB NOT NULL
);
