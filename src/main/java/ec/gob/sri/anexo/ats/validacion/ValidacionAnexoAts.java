/*
 * Validates one ATS annex by choosing where the file and the catalog data come from, then checking
 * the header and every section in turn. If the call arguments can be read as DIMM arguments, the
 * catalogs load from the supplied connection and the parser reads the supplied file. Otherwise the
 * CORE path loads the catalogs from the data source and pulls the zipped annex from the database
 * into a temporary file. The parser and the XML stream and zip opened on the CORE path are
 * instance fields. Every section read goes through that one parser, and the finally block of
 * validar releases them on every exit.
 */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.AnalizadorATS;
import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.persistencia.api.excepciones.AnalisisDetallesRuntimeException;
import ec.gob.sri.anexo.ats.persistencia.api.excepciones.VerificacionContenidoRuntimeException;
import ec.gob.sri.anexo.ats.persistencia.api.modelo.FechaAnexo;
import ec.gob.sri.anexo.ats.persistencia.catalogo.UtilCatalogos;
import ec.gob.sri.anexo.ats.validacion.excepciones.ValidacionATSRuntimeException;
import ec.gob.sri.anexo.ats.validacion.util.ArgumentosAdicionalesValidacion;
import ec.gob.sri.anexo.ats.validacion.util.ArgumentosValidacion;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.OrigenValidacion;
import ec.gob.sri.anexo.catalogo.api.enums.FuenteEnum;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.persistencia.dao.jdbc.impl.PersistenciaJdbcDao;
import ec.gob.sri.anexo.persistencia.dao.jdbc.service.IPersistenciaJdbcDao;
import ec.gob.sri.anexo.persistencia.dao.service.IPersistenciaDao;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.service.IValidacion;
import ec.gob.sri.anexo.xml.parser.FileUploadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.zip.ZipFile;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.LocalBinding;

/**
 *
 * Ayudante para analizar anexo ATS inicializando UtilCatalogos con los datos
 * necesarios
 */
@Stateless
@LocalBinding(jndiBinding = "ValidacionAnexoAts/local")
public class ValidacionAnexoAts implements IValidacion {

    private static final Logger logger = Logger.getLogger(ValidacionAnexoAts.class);
    /**
     * Batch size for compras, recaps and rendimientos; the other sections read 1000 records per
     * batch.
     */
    private static final int MAXIMO_REGISTROS = 10000;
    /**
     * These values drive validarPeriodoMicroEmpresa: the microenterprise regime is accepted only
     * for years after 2019 and only for months 6 and 12.
     */
    private static final int ANIO_2019 = 2019;
    private static final int JUNIO = 6;
    private static final int DICIEMBRE = 12;

    /**
     * The single parser shared by the header read and all section loops. It is set by whichever
     * setup path succeeds and is closed in eliminarObjetosArchivo.
     */
    private AnalizadorATS analizador;
    /**
     * These two fields are set only on the CORE path by obtenerArchivoAnexo, and they stay null
     * for DIMM.
     */
    private InputStream anexoXMLInputStream;
    private ZipFile anexoZip;
    @EJB(mappedName = "PersistenciaDaoLocal")
    IPersistenciaDao persistenciaCoreDao;
    /**
     * On the CORE path this data source supplies both the catalog connection and the JDBC DAO that
     * reads the annex bytes.
     */
    @Resource(mappedName = "java:/RigDS")
    private DataSource dataSource;

    @Override
    public void validar(Object... args) throws ExcepcionErroresExcedidos {
        // The DIMM attempt must run first. It leaves origen as CORE when the arguments carry no
        // DIMM data, and only then does the CORE setup on the next lines do anything.
        OrigenValidacion origen = obtenerAnalizadorParaElDimm(args);

        ArgumentosValidacion vArgs = new ArgumentosValidacion(args);
        // Returns the temporary zip file for CORE and null for DIMM, so that the finally block can
        // delete it.
        File archivoTemp = obtenerAnalizadorParaElCore(origen, vArgs);
        // Records the last step reached; the two analysis exception handlers append it to the log
        // so a failure can be located.
        String avanceEjecucion = "Inicio";
        ErrorDetalleAnexoValidacion mensajesGenerales = new ErrorDetalleAnexoValidacion();

        try {
            // Anio and Mes must be numeric strings. Otherwise parseInt throws
            // NumberFormatException, which is logged and rethrown below.
            UnidadInformacion informacionCabecera = analizador.analizarCabecera();
            String valor = (String) informacionCabecera.getValorIndividual("Anio");
            int anio = Integer.parseInt(valor);
            valor = (String) informacionCabecera.getValorIndividual("Mes");
            int mes = Integer.parseInt(valor);
            boolean esMicroEmpresa = verificarMicroEmpresa(informacionCabecera);
            // The microenterprise period rule is checked only for annexes arriving through DIMM.
            if (origen.equals(OrigenValidacion.DIMM)) {
                validarPeriodoMicroEmpresa(anio, mes, esMicroEmpresa, vArgs.getContextoErrores());
            }
            FechaAnexo fechaDeclaracion = new FechaAnexo(anio, mes);
            // The rate may be null when the catalogs have none for the period. The next call then
            // records a general error, but processing continues and compras receives the null
            // rate.
            BigDecimal porcentajeIVA = UtilCatalogos.crearInstancia().obtenerPorcentajeIVA(anio, mes);
            avanceEjecucion = "luego de porcentaje iva";
            existePorcentajeIva(anio, mes, mensajesGenerales, porcentajeIVA);
            // The general-errors block is added to the context only when it holds at least one
            // message.
            if (!mensajesGenerales.getListaErrores().isEmpty()) {
                vArgs.getContextoErrores().addErrorDetalleAnexoValidacion(mensajesGenerales,
                        String.format("%n--> EL ANEXO PRESENTA LOS SIGUIENTES ERRORES GENERALES:"));
            }
            avanceEjecucion = "antes de verificar contenido";

            // verificarContenido runs once before the first section and again after each section
            // that is present.
            analizador.verificarContenido();
            avanceEjecucion = "antes de analizar compras";
            // Sections are processed in this fixed order. Each one (except ventas) runs only if
            // the parser reports the section present, and then drains the parser's remaining
            // details before the next starts.
            analizarCompras(vArgs, porcentajeIVA, fechaDeclaracion, esMicroEmpresa);
            avanceEjecucion = "antes de analizar ventas";
            analizarVentas(vArgs, anio, mes, informacionCabecera, esMicroEmpresa);
            avanceEjecucion = "antes de analizar exportaciones";
            analizarExportaciones(vArgs, anio, mes, esMicroEmpresa);
            avanceEjecucion = "antes de analizar recaps";
            analizarRecaps(vArgs, anio, mes, esMicroEmpresa);
            avanceEjecucion = "antes de analizar fideicomisos";
            analizarFideicomisos(vArgs, anio, mes, esMicroEmpresa);
            avanceEjecucion = "antes de analizar anulados";
            analizarAnulados(vArgs);
            avanceEjecucion = "antes de analizar rendimientos";
            analizarRendimientos(vArgs, anio, mes, esMicroEmpresa);
        } catch (VerificacionContenidoRuntimeException e) {
            logger.error("validar() --> VerificacionContenidoRuntimeException:: " + vArgs.getCodigoAnexo() + " , " + avanceEjecucion, e);
            throw e;
        } catch (AnalisisDetallesRuntimeException e) {
            logger.error("validar() --> AnalisisDetallesRuntimeException:: " + vArgs.getCodigoAnexo() + " , " + avanceEjecucion, e);
            throw e;
        } catch (NumberFormatException e) {
            logger.error("validar() --> NumberFormatException:: " + vArgs.getCodigoAnexo(), e);
            throw e;
        } catch (ExcepcionErroresExcedidos ex) {
            logger.error("validar() --> ExcepcionErroresExcedidos::  Errores excedidos del anexo::" + vArgs.getCodigoAnexo(), ex);
            throw ex;
        } catch (Exception e) {
            logger.error(String.format("validar() --> Error inesperado al ejecutar el analisis y validacion del Anexo ATS [%d]", vArgs.getCodigoAnexo()), e);
            throw new ValidacionATSRuntimeException(String.format("Error inesperado al ejecutar el analisis y validacion del Anexo ATS [%d]",
                    vArgs.getCodigoAnexo()), e);
        } finally {
            // Runs on success and on every failure, releasing the parser, stream, zip and
            // temporary file.
            eliminarObjetosArchivo(archivoTemp);
        }

    }

    /**
     * Ventas is delegated whole to VentaYVentaEstablecimientoValidador with the header, with no
     * presence check, batch loop or verificarContenido call here.
     */
    private void analizarVentas(ArgumentosValidacion vArgs, int anio, int mes, UnidadInformacion informacionCabecera, boolean esMicroEmpresa)
            throws ExcepcionErroresExcedidos {
        VentaYVentaEstablecimientoValidador ventaValidador
                = new VentaYVentaEstablecimientoValidador(analizador);
        ventaValidador.validar(informacionCabecera, vArgs, anio, mes, esMicroEmpresa);
    }

    /**
     * A missing DIMM argument surfaces as IndexOutOfBoundsException, which is logged and swallowed
     * so the result stays CORE and analizador stays unset. SQL or argument-state failures abort
     * validation wrapped in ValidacionATSRuntimeException.
     */
    private OrigenValidacion obtenerAnalizadorParaElDimm(Object... args) {
        OrigenValidacion origen = OrigenValidacion.CORE;
        try {
            ArgumentosAdicionalesValidacion dimmArgs = new ArgumentosAdicionalesValidacion(args);

            UtilCatalogos.crearInstancia().inicializarCatalogos(dimmArgs.getConexion(), FuenteEnum.DIMM);
            analizador = new AnalizadorATS(dimmArgs.getArchivoAnexo());
            // origen becomes DIMM only after the catalogs and the parser are both set up.
            origen = OrigenValidacion.DIMM;

        } catch (IndexOutOfBoundsException e) {
            logger.error("validar() --> No se ha recibido parametros desde el CORE [archivo]. Es una validacion con origen: " + origen.toString());
        } catch (SQLException e) {
            logger.error("validar() --> Los datos de catalogos no se han inicializado correctamente, desde source:"
                    + origen.toString(), e);
            throw new ValidacionATSRuntimeException("Los datos de catalogos no se han inicializado correctamente, desde source:"
                    + origen.toString() + ", Mensage Error:" + e.getMessage(), e);
        } catch (IllegalStateException e) {
            logger.error("Imposible procesar los argumentos adicionales de validacion.", e);
            throw new ValidacionATSRuntimeException("Imposible procesar los argumentos adicionales de validacion.", e);
        }
        return origen;
    }

    /**
     * Does nothing for DIMM. For CORE the catalogs must be loaded before the annex is fetched, and
     * the parser is built from the stream that obtenerArchivoAnexo stores in anexoXMLInputStream.
     */
    private File obtenerAnalizadorParaElCore(OrigenValidacion origen, ArgumentosValidacion vArgs) {
        File archivoTmp = null;
        if (origen.equals(OrigenValidacion.CORE)) {

            try {
                UtilCatalogos.crearInstancia().inicializarCatalogos(dataSource.getConnection(), FuenteEnum.SERVIDOR);
                archivoTmp = obtenerArchivoAnexo(vArgs.getCodigoAnexo());
                analizador = new AnalizadorATS(anexoXMLInputStream);
            } catch (SQLException ex) {
                logger.error("validar() --> Los datos de catalogos no se han inicializado correctamente, desde source:"
                        + origen.toString(), ex);
                throw new ValidacionATSRuntimeException("Los datos de catalogos no se han inicializado correctamente, desde source:"
                        + origen.toString() + ", Mensage Error:" + ex.getMessage(), ex);
            } catch (IllegalStateException ex) {
                logger.error(String.format("validar() --> Error inesperado al preparar la validacion del Anexo ATS [%d]", vArgs.getCodigoAnexo()), ex);
                throw new ValidacionATSRuntimeException(String.format("Error inesperado al preparar la validacion del Anexo ATS [%d]",
                        vArgs.getCodigoAnexo()), ex);
            } catch (RuntimeException ex) {
                // validar's finally is not reached yet, so the zip and the temporary file are released here.
                eliminarObjetosArchivo(archivoTmp);
                throw ex;
            }

        }
        return archivoTmp;
    }

    /**
     * Adds one ERROR-severity message when the rate is null, with the month padded to two digits;
     * for example, month 3 of 2021 reads "03/2021".
     */
    private void existePorcentajeIva(int anio, int mes, ErrorDetalleAnexoValidacion mensajesGenerales, BigDecimal porcentajeIVA) {
        if (porcentajeIVA == null) {
            mensajesGenerales.getListaErrores().add(new ErrorValidacion(String.format("No fue posible determinar el porcentaje de IVA para el periodo reportado: %02d/%d",
                    mes, anio), ErrorValidacion.Severidad.ERROR));
        }
    }

    /**
     * One validator instance serves the whole section and is fed batches of up to MAXIMO_REGISTROS
     * records until the parser reports no more details. The same loop shape repeats in the section
     * methods below.
     */
    private void analizarCompras(ArgumentosValidacion vArgs, BigDecimal porcentajeIVA, FechaAnexo fechaDeclaracion, boolean esMicroEmpresa)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        if (analizador.isTieneCompras()) {
            ValidacionCompras validacionCompras = new ValidacionCompras(vArgs.getCodigoAnexo(), fechaDeclaracion, porcentajeIVA, esMicroEmpresa);
            while (analizador.isTieneMasDetalles()) {
                validacionCompras.validar(vArgs.getContextoErrores(), analizador.analizarCompras(MAXIMO_REGISTROS));
            }
            analizador.verificarContenido();
        }
    }

    /**
     * Exportaciones are read 1000 at a time and validated against the reported period.
     */
    private void analizarExportaciones(ArgumentosValidacion vArgs, int anioPeriodo, int mesPeriodo, boolean esMicroEmpresa)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        if (analizador.isTieneExportaciones()) {
            ValidacionExportaciones validacionExportaciones = new ValidacionExportaciones(vArgs.getCodigoAnexo(), anioPeriodo, mesPeriodo, esMicroEmpresa);
            while (analizador.isTieneMasDetalles()) {
                validacionExportaciones.validar(vArgs.getContextoErrores(), analizador.analizarExportaciones(1000));
            }
            analizador.verificarContenido();
        }
    }

    /**
     * Recaps are read in batches of MAXIMO_REGISTROS and checked by validarRecap with the period
     * and the microenterprise flag.
     */
    private void analizarRecaps(ArgumentosValidacion vArgs, int anioPeriodo, int mesPeriodo, boolean esMicroEmpresa)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        if (analizador.isTieneRecap()) {
            ValidacionRecap validacionRecap = new ValidacionRecap(anioPeriodo, mesPeriodo, vArgs.getCodigoAnexo(), esMicroEmpresa);
            while (analizador.isTieneMasDetalles()) {
                validacionRecap.validarRecap(vArgs.getContextoErrores(), analizador.analizarRecaps(MAXIMO_REGISTROS));
            }
            analizador.verificarContenido();
        }
    }

    /**
     * Fideicomisos are read 1000 at a time and validated against the reported period.
     */
    private void analizarFideicomisos(ArgumentosValidacion vArgs, int anioPeriodo, int mesPeriodo, boolean esMicroEmpresa)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        if (analizador.isTieneFideicomisos()) {
            ValidacionFideicomisos validacionFideicomisos = new ValidacionFideicomisos(vArgs.getCodigoAnexo(), anioPeriodo, mesPeriodo, esMicroEmpresa);
            while (analizador.isTieneMasDetalles()) {
                validacionFideicomisos.validar(vArgs.getContextoErrores(), analizador.analizarFideicomisos(1000));
            }
            analizador.verificarContenido();
        }
    }

    /**
     * Anulados need only the annex code; ValidacionAnulados checks each record on its own, in
     * batches of 1000.
     */
    private void analizarAnulados(ArgumentosValidacion vArgs) throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        if (analizador.isTieneAnulados()) {
            ValidacionAnulados validacionAnulados = new ValidacionAnulados(vArgs.getCodigoAnexo());
            while (analizador.isTieneMasDetalles()) {
                validacionAnulados.validar(vArgs.getContextoErrores(), analizador.analizarAnulados(1000));
            }
            analizador.verificarContenido();
        }
    }

    /**
     * Rendimientos are read in batches of MAXIMO_REGISTROS and checked by validarRendFinancieros.
     */
    private void analizarRendimientos(ArgumentosValidacion vArgs, int anioPeriodo, int mesPeriodo, boolean esMicroEmpresa)
            throws AnalisisDetallesRuntimeException, ExcepcionErroresExcedidos {
        if (analizador.isTieneRendimientos()) {
            ValidacionRendFinancieros validacionRendFinancieros = new ValidacionRendFinancieros(anioPeriodo, mesPeriodo, vArgs.getCodigoAnexo(), esMicroEmpresa);
            while (analizador.isTieneMasDetalles()) {
                validacionRendFinancieros.validarRendFinancieros(vArgs.getContextoErrores(), analizador.analizarRendimientos(MAXIMO_REGISTROS));
            }
            analizador.verificarContenido();
        }
    }

    /**
     * Reads the stored bytes by annex number, writes them to a temporary zip, opens it and keeps
     * the stream of its single entry in anexoXMLInputStream. If no temporary file is created, it
     * returns null and the stream is left unset. An IOException triggers cleanup before wrapping;
     * other exceptions are wrapped without cleanup here.
     */
    private File obtenerArchivoAnexo(long secuencialAnexo) {
        File archivoTemp = null;
        try {
            IPersistenciaJdbcDao ipjdao = new PersistenciaJdbcDao(dataSource);
            byte[] bytesFile = ipjdao.consultarArchivoAnexoPorId(secuencialAnexo);

            FileUploadUtil utilitarioZip = new FileUploadUtil();
            archivoTemp = utilitarioZip.crearArchivoZipTemporalNoBuffer(bytesFile);
            if (archivoTemp != null) {
                anexoZip = new ZipFile(archivoTemp);
                anexoXMLInputStream = utilitarioZip.obtenerArchivoUnicoDeZip(anexoZip);
            }
            return archivoTemp;
        } catch (IOException e) {
            logger.error("IOException -->", e);
            eliminarObjetosArchivo(archivoTemp);
            throw new ValidacionATSRuntimeException("obtenerArchivoAnexo() --> Error al leer el archivo de anexo: ", e);
        } catch (Exception e) {
            logger.error("Exception -->", e);
            throw new ValidacionATSRuntimeException("obtenerArchivoAnexo() --> Excepcion al parser archivo de anexo: ", e);
        }
    }

    /**
     * Closes the parser, the XML stream and the zip, then deletes the temporary file, in that
     * order. The first failure is logged with the step named in mensajeError and ends the
     * sequence, and nothing propagates. The fields keep their references and the result of delete
     * is ignored.
     */
    private void eliminarObjetosArchivo(File archivoTemp) {
        String mensajeError = " ";
        try {
            if (analizador != null) {
                mensajeError = "Error al cerrar objeto parser";
                analizador.terminarAnalisis();
            }

            if (anexoXMLInputStream != null) {
                mensajeError = "Error al cerrar objeto anexoXML";
                anexoXMLInputStream.close();
            }
            if (anexoZip != null) {
                mensajeError = "Error al cerrar objeto anexoZip";
                anexoZip.close();
            }
            if (archivoTemp != null) {
                mensajeError = "Error al eliminar el archivo";
                archivoTemp.delete();
            }
        } catch (Exception ex) {
            logger.error("En eliminarObjetosArchivo() --> " + mensajeError + ": ", ex);
        }
    }

    /**
     * Any non-null regimenMicroempresa value in the header marks the annex as microenterprise; the
     * value itself is not inspected.
     */
    private Boolean verificarMicroEmpresa(UnidadInformacion informacionCabecera) {
        boolean esMicroEmpresa = Boolean.FALSE;
        if (informacionCabecera.getValorIndividual("regimenMicroempresa") != null) {
            esMicroEmpresa = true;
        }
        return esMicroEmpresa;
    }

    /**
     * Applies only when esMicroEmpresa is set. For example, 2019/06 gives the year error and then
     * the period error, because errorPeriodo stays true for any year before 2020. 2021/03 gives
     * only the period error, and 2021/12 gives none.
     */
    private void validarPeriodoMicroEmpresa(int anio, int mes, boolean esMicroEmpresa, ContextoErrores ctxErrores) throws ExcepcionErroresExcedidos {
        boolean errorPeriodo = Boolean.TRUE;
        AyudanteMensajes mensajes = new AyudanteMensajes();
        if (esMicroEmpresa) {
            if (anio <= ANIO_2019) {
                mensajes.error("Solo puede acogerse al Regimen Impositivo Microempresas a partir del año fiscal 2020 en adelante. ");
                procesarMensajes(mensajes, ctxErrores);
                // A fresh helper keeps the year message out of the block added for the period
                // error.
                mensajes = new AyudanteMensajes();
            }
            if ((anio > ANIO_2019) && (mes == JUNIO || mes == DICIEMBRE)) {
                errorPeriodo = Boolean.FALSE;
            }
            if (errorPeriodo) {
                mensajes.error("Si requiere acogerse a reportar el anexo Transaccional Simplificado -ATS- semestral como parte del "
                        + "Regimen Impositivo Microempresas solo puede informar en los meses 06 y 12.");
                procesarMensajes(mensajes, ctxErrores);
            }
        }
    }

    /**
     * Adds the collected messages under the microenterprise heading only when there are errors.
     * The context may throw ExcepcionErroresExcedidos from this call.
     */
    private void procesarMensajes(AyudanteMensajes mensajes, ContextoErrores ctxErrores) throws ExcepcionErroresExcedidos {
        if (mensajes.hayErrores()) {
            ctxErrores.addErrorDetalleAnexoValidacion(mensajes.getContenedorMensajes(),
                    "EL REGIMEN IMPOSITIVO MICROEMPRESAS, PRESENTA LOS SIGUIENTES ERRORES:");
        }
    }

}
