-- Catálogos que lee UtilCatalogos: una sola tabla, una fila por código de cada catálogo.
--   TIPO_CATALOGO  catálogo al que pertenece la fila
--   CODIGO         código del elemento
--   TRANSACCION    transacción a la que se aplica (tipos de identificación y comprobantes por transacción)
--   REFERENCIA     código secundario: letra de la identificación, tipo de identificación del
--                  comprobante, país del paraíso fiscal o tipo de régimen aduanero
--   VIGENCIA_DESDE / VIGENCIA_HASTA  vigencia; null es sin límite
--   VALOR          porcentaje de IVA como fracción
CREATE TABLE CATALOGO (
    TIPO_CATALOGO VARCHAR(30) NOT NULL,
    CODIGO VARCHAR(10) NOT NULL,
    TRANSACCION VARCHAR(2),
    REFERENCIA VARCHAR(20),
    DESCRIPCION VARCHAR(200),
    VIGENCIA_DESDE DATE,
    VIGENCIA_HASTA DATE,
    VALOR DECIMAL(4, 2)
);

-- Porcentaje de IVA por período.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION, VIGENCIA_DESDE, VIGENCIA_HASTA, VALOR) VALUES
    ('IVA', '12', 'IVA 12%', DATE '2000-01-01', DATE '2016-05-31', 0.12),
    ('IVA', '14', 'IVA 14%', DATE '2016-06-01', DATE '2017-05-31', 0.14),
    ('IVA', '12', 'IVA 12%', DATE '2017-06-01', DATE '2024-03-31', 0.12),
    ('IVA', '15', 'IVA 15%', DATE '2024-04-01', NULL, 0.15);

-- Transacciones del anexo.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('TRANSACCION', '1', 'Compras'),
    ('TRANSACCION', '2', 'Ventas'),
    ('TRANSACCION', '4', 'Exportaciones'),
    ('TRANSACCION', '5', 'Recap'),
    ('TRANSACCION', '6', 'Rendimientos financieros'),
    ('TRANSACCION', '7', 'Fideicomisos');

-- Tipos de identificación por transacción; REFERENCIA es la clase de número.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, TRANSACCION, REFERENCIA, DESCRIPCION) VALUES
    ('TIPO_IDENTIFICACION', '01', '1', 'R', 'RUC'),
    ('TIPO_IDENTIFICACION', '02', '1', 'C', 'Cédula'),
    ('TIPO_IDENTIFICACION', '03', '1', 'P', 'Pasaporte / identificación tributaria del exterior'),
    ('TIPO_IDENTIFICACION', '04', '2', 'R', 'RUC'),
    ('TIPO_IDENTIFICACION', '05', '2', 'C', 'Cédula'),
    ('TIPO_IDENTIFICACION', '06', '2', 'P', 'Pasaporte / identificación tributaria del exterior'),
    ('TIPO_IDENTIFICACION', '07', '2', 'F', 'Consumidor final'),
    ('TIPO_IDENTIFICACION', '09', '4', 'E', 'Identificación del exterior'),
    ('TIPO_IDENTIFICACION', '20', '4', 'E', 'Identificación tributaria del exterior'),
    ('TIPO_IDENTIFICACION', '21', '4', 'P', 'Pasaporte');

-- Tipos de comprobante; VIGENCIA_DESDE es la fecha desde la que valen.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION, VIGENCIA_DESDE) VALUES
    ('COMPROBANTE', '01', 'Factura', NULL),
    ('COMPROBANTE', '02', 'Nota o boleta de venta', NULL),
    ('COMPROBANTE', '03', 'Liquidación de compra de bienes o prestación de servicios', NULL),
    ('COMPROBANTE', '04', 'Nota de crédito', NULL),
    ('COMPROBANTE', '05', 'Nota de débito', NULL),
    ('COMPROBANTE', '18', 'Documentos autorizados utilizados en ventas excepto NC y ND', NULL),
    ('COMPROBANTE', '41', 'Comprobante de venta emitido por reembolso', NULL),
    ('COMPROBANTE', '44', 'Comprobante de contribuciones y aportes', NULL),
    ('COMPROBANTE', '47', 'Nota de crédito por reembolso emitida por intermediario', NULL),
    ('COMPROBANTE', '48', 'Nota de débito por reembolso emitida por intermediario', NULL),
    ('COMPROBANTE', '49', 'Proveedor directo de exportador bajo régimen especial', NULL),
    ('COMPROBANTE', '50', 'A instituciones del Estado y empresas públicas que perciben ingreso exento', NULL),
    ('COMPROBANTE', '51', 'N/C a instituciones del Estado y empresas públicas que perciben ingreso exento', NULL),
    ('COMPROBANTE', '52', 'N/D a instituciones del Estado y empresas públicas que perciben ingreso exento', NULL),
    ('COMPROBANTE', '370', 'Factura operadora transporte / socio', DATE '2015-03-01'),
    ('COMPROBANTE', '371', 'Comprobante socio a operadora de transporte', DATE '2015-03-01'),
    ('COMPROBANTE', '372', 'Nota de crédito operadora transporte / socio', DATE '2015-03-01'),
    ('COMPROBANTE', '373', 'Nota de débito operadora transporte / socio', DATE '2015-03-01');

-- Comprobantes por tipo de identificación (REFERENCIA) y transacción: ventas (2) y exportaciones (4).
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, TRANSACCION, REFERENCIA) VALUES
    ('COMPROBANTE_TRANSACCION', '18', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '04', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '05', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '41', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '44', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '47', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '48', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '49', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '50', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '51', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '52', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '370', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '371', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '372', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '373', '2', '04'),
    ('COMPROBANTE_TRANSACCION', '18', '2', '05'),
    ('COMPROBANTE_TRANSACCION', '04', '2', '05'),
    ('COMPROBANTE_TRANSACCION', '05', '2', '05'),
    ('COMPROBANTE_TRANSACCION', '41', '2', '05'),
    ('COMPROBANTE_TRANSACCION', '47', '2', '05'),
    ('COMPROBANTE_TRANSACCION', '48', '2', '05'),
    ('COMPROBANTE_TRANSACCION', '18', '2', '06'),
    ('COMPROBANTE_TRANSACCION', '04', '2', '06'),
    ('COMPROBANTE_TRANSACCION', '05', '2', '06'),
    ('COMPROBANTE_TRANSACCION', '18', '2', '07'),
    ('COMPROBANTE_TRANSACCION', '41', '2', '07'),
    ('COMPROBANTE_TRANSACCION', '01', '4', '09'),
    ('COMPROBANTE_TRANSACCION', '01', '4', '20'),
    ('COMPROBANTE_TRANSACCION', '01', '4', '21');

-- Comprobantes que pueden reportarse anulados.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('COMPROBANTE_ANULADO', '01', 'Factura'),
    ('COMPROBANTE_ANULADO', '02', 'Nota o boleta de venta'),
    ('COMPROBANTE_ANULADO', '03', 'Liquidación de compra de bienes o prestación de servicios'),
    ('COMPROBANTE_ANULADO', '04', 'Nota de crédito'),
    ('COMPROBANTE_ANULADO', '05', 'Nota de débito'),
    ('COMPROBANTE_ANULADO', '06', 'Guía de remisión'),
    ('COMPROBANTE_ANULADO', '07', 'Comprobante de retención');

-- Tipos de emisión del comprobante.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION, VIGENCIA_DESDE) VALUES
    ('TIPO_EMISION', 'F', 'Facturación física', DATE '2016-01-01'),
    ('TIPO_EMISION', 'E', 'Facturación electrónica', DATE '2016-01-01');

-- Formas de pago.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION, VIGENCIA_DESDE) VALUES
    ('FORMA_PAGO', '01', 'Sin utilización del sistema financiero', DATE '2013-01-01'),
    ('FORMA_PAGO', '15', 'Compensación de deudas', DATE '2016-06-01'),
    ('FORMA_PAGO', '16', 'Tarjeta de débito', DATE '2016-06-01'),
    ('FORMA_PAGO', '17', 'Dinero electrónico', DATE '2016-06-01'),
    ('FORMA_PAGO', '18', 'Tarjeta prepago', DATE '2016-06-01'),
    ('FORMA_PAGO', '19', 'Tarjeta de crédito', DATE '2016-06-01'),
    ('FORMA_PAGO', '20', 'Otros con utilización del sistema financiero', DATE '2013-01-01'),
    ('FORMA_PAGO', '21', 'Endoso de títulos', DATE '2016-06-01');

-- Países.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('PAIS', '101', 'Argentina'),
    ('PAIS', '110', 'Estados Unidos'),
    ('PAIS', '111', 'Bahamas'),
    ('PAIS', '139', 'Panamá'),
    ('PAIS', '239', 'Colombia'),
    ('PAIS', '593', 'Ecuador'),
    ('PAIS', '598', 'Chipre');

-- Paraísos fiscales; REFERENCIA es el código del país.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, REFERENCIA, DESCRIPCION, VIGENCIA_DESDE) VALUES
    ('PARAISO_FISCAL', '1', '139', 'Panamá', DATE '2000-01-01'),
    ('PARAISO_FISCAL', '2', '111', 'Bahamas', DATE '2000-01-01');

-- Tipos de régimen fiscal del exterior.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('TIPO_REGIMEN', '01', 'Régimen general'),
    ('TIPO_REGIMEN', '02', 'Paraíso fiscal'),
    ('TIPO_REGIMEN', '03', 'Régimen fiscal preferente o jurisdicción de menor imposición');

-- Tipos de proveedor o beneficiario, y tipos de establecimiento o retenido.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('TIPO_PROVEEDOR', '01', 'Persona natural'),
    ('TIPO_PROVEEDOR', '02', 'Sociedad'),
    ('TIPO_ESTABLECIMIENTO', '01', 'Persona natural'),
    ('TIPO_ESTABLECIMIENTO', '02', 'Sociedad');

-- Tipos de ingreso del exterior.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('TIPO_INGRESO_EXTERIOR', '01', 'Servicios'),
    ('TIPO_INGRESO_EXTERIOR', '02', 'Activos intangibles'),
    ('TIPO_INGRESO_EXTERIOR', '03', 'Otros ingresos del exterior');

-- Tipos de exportación (exportacionDe).
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('TIPO_EXPORTACION', '01', 'Exportación con refrendo'),
    ('TIPO_EXPORTACION', '02', 'Exportación sin refrendo'),
    ('TIPO_EXPORTACION', '03', 'Exportación de servicios u otros ingresos del exterior');

-- Regímenes aduaneros SICE y ECUAPASS; REFERENCIA es el tipo de régimen.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, REFERENCIA, DESCRIPCION) VALUES
    ('REGIMEN_SICE', '40', 'EXPORTACION', 'Exportación a consumo'),
    ('REGIMEN_SICE', '41', 'EXPORTACION', 'Exportación temporal con reimportación en el mismo estado'),
    ('REGIMEN_ECUAPASS', '40', 'EXPORTACION', 'Exportación definitiva'),
    ('REGIMEN_ECUAPASS', '41', 'EXPORTACION', 'Exportación temporal para reimportación en el mismo estado'),
    ('REGIMEN_ECUAPASS', '10', 'IMPORTACION', 'Importación para el consumo');

-- Distritos aduaneros.
INSERT INTO CATALOGO (TIPO_CATALOGO, CODIGO, DESCRIPCION) VALUES
    ('DISTRITO_ADUANERO', '019', 'Guayaquil aéreo'),
    ('DISTRITO_ADUANERO', '028', 'Guayaquil marítimo'),
    ('DISTRITO_ADUANERO', '037', 'Manta'),
    ('DISTRITO_ADUANERO', '046', 'Esmeraldas'),
    ('DISTRITO_ADUANERO', '055', 'Quito'),
    ('DISTRITO_ADUANERO', '064', 'Puerto Bolívar');
