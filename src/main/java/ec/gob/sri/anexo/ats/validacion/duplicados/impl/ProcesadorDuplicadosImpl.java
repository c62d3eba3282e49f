/*
 * Turns the duplicate records gathered while validating an ATS file into error messages, one block
 * per detail type. A caller first passes the shared duplicate map, hash set and error context to
 * configurar. It then calls procesarDuplicados once per detail type, which picks that type's
 * message provider, writes one block into the error context and empties the map and hash set for
 * the next type. It ends with terminarProcesamiento.
 */
package ec.gob.sri.anexo.ats.validacion.duplicados.impl;

import ec.gob.sri.anexo.ats.persistencia.api.analisis.UnidadInformacion;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProcesadorDuplicados;
import ec.gob.sri.anexo.ats.validacion.duplicados.ProveedorMensajes;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesCompras;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesComprobantesAnulados;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesExportaciones;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesFideicomisos;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesRecaps;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesRendimientos;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesVentas;
import ec.gob.sri.anexo.ats.validacion.duplicados.contenido.ProveedorMensajesVentasEstablecimiento;
import ec.gob.sri.anexo.ats.validacion.util.AyudanteMensajes;
import ec.gob.sri.anexo.ats.validacion.util.InformacionDuplicado;
import ec.gob.sri.anexo.ats.validacion.util.TipoDetalleATS;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.jboss.ejb3.annotation.LocalBinding;

/**
 * Implementa los mensajes que se reportan a los usarios por cada tipo de anexo
 */
@Stateless
@LocalBinding(jndiBinding = "ProcesadorDuplicados/local")
public class ProcesadorDuplicadosImpl implements ProcesadorDuplicados {

    /**
     * One message provider per detail type, looked up by these local names when the container
     * injects the bean. Each one only shapes the texts for its type, while the counting and
     * grouping stay in this class.
     */
    @EJB(mappedName = "ProveedorMensajesCompras/local")
    private ProveedorMensajes proveedorMensajesCompras;
    @EJB(mappedName = "ProveedorMensajesVentas/local")
    private ProveedorMensajes proveedorMensajesVentas;
    @EJB(mappedName = "ProveedorMensajesVentasEstablecimiento/local")
    private ProveedorMensajes proveedorMensajesVentasEstablecimiento;
    @EJB(mappedName = "ProveedorMensajesExportaciones/local")
    private ProveedorMensajes proveedorMensajesExportaciones;
    @EJB(mappedName = "ProveedorMensajesRecaps/local")
    private ProveedorMensajes proveedorMensajesRecaps;
    @EJB(mappedName = "ProveedorMensajesFideicomisos/local")
    private ProveedorMensajes proveedorMensajesFideicomisos;
    @EJB(mappedName = "ProveedorMensajesComprobantesAnulados/local")
    private ProveedorMensajes proveedorMensajesAnulados;
    @EJB(mappedName = "ProveedorMensajesRendimientos/local")
    private ProveedorMensajes proveedorMensajesRendimientos;
    
    /**
     * Run state set by configurar and reused by every call. These are the caller's own objects, so
     * clearing them here empties them for the caller too. They are null before configurar and
     * after terminarProcesamiento, and processing at either time throws NullPointerException.
     */
    private Map<String, InformacionDuplicado<UnidadInformacion>> duplicados;
    private Set<String> universoHashes;
    private ContextoErrores contextoErrores;

    /**
     * Builds each provider directly so the processor can run without an EJB container, where the
     * injected fields would stay null. Call it before procesarDuplicados.
     */
    public void inicializarModoIndependiente() {
        this.proveedorMensajesCompras = new ProveedorMensajesCompras();
        this.proveedorMensajesVentas = new ProveedorMensajesVentas();
        this.proveedorMensajesVentasEstablecimiento = new ProveedorMensajesVentasEstablecimiento();
        this.proveedorMensajesExportaciones = new ProveedorMensajesExportaciones();
        this.proveedorMensajesRecaps = new ProveedorMensajesRecaps();
        this.proveedorMensajesFideicomisos = new ProveedorMensajesFideicomisos();
        this.proveedorMensajesAnulados = new ProveedorMensajesComprobantesAnulados();
        this.proveedorMensajesRendimientos = new ProveedorMensajesRendimientos();
    }
    
    @Override
    public void configurar(ContextoErrores contextoErrores, Map<String, InformacionDuplicado<UnidadInformacion>> duplicados,
            Set<String> universoHashes) {

        this.duplicados = duplicados;
        this.universoHashes = universoHashes;
        this.contextoErrores = contextoErrores;
    }

    @Override
    public void procesarDuplicados(TipoDetalleATS tipoDetalle, String[] listasDatos, int anioPeriodo, int mesPeriodo) throws ExcepcionErroresExcedidos {
        // A null tipoDetalle makes the switch throw NullPointerException. A value that matches no
        // case does nothing and leaves the map and hash set untouched.
        switch (tipoDetalle) {
            case COMPRAS:
                procesarDuplicados(proveedorMensajesCompras, listasDatos);
                break;
            case VENTAS:
                procesarDuplicados(proveedorMensajesVentas, listasDatos);
                break;
            case VENTAS_ESTABLECIMIENTO:
                procesarDuplicados(proveedorMensajesVentasEstablecimiento, listasDatos);
                break;
            case EXPORTACIONES:
                // Only the export provider receives anioPeriodo and mesPeriodo, and they are set
                // before delegating. The other types ignore both arguments.
                proveedorMensajesExportaciones.setAnioPeriodo(anioPeriodo);
                proveedorMensajesExportaciones.setMesPeriodo(mesPeriodo);
                procesarDuplicados(proveedorMensajesExportaciones, listasDatos);
                break;
            case RECAPS:
                procesarDuplicados(proveedorMensajesRecaps, listasDatos);
                break;
            case FIDEICOMISOS:
                procesarDuplicados(proveedorMensajesFideicomisos, listasDatos);
                break;
            case ANULADOS:
                procesarDuplicados(proveedorMensajesAnulados, listasDatos);
                break;
            case RENDIMIENTOS_FINANCIEROS:
                procesarDuplicados(proveedorMensajesRendimientos, listasDatos);
                break;
        }
    }

    @Override
    public void terminarProcesamiento() {
        // configurar stored the caller's own references, so clearing before nulling empties the
        // caller's map and set too. A second call, or a call before configurar, throws
        // NullPointerException.
        duplicados.clear();
        duplicados = null;
        universoHashes.clear();
        universoHashes = null;
        contextoErrores = null;
    }
    
    /**
     * Example: take one entry with count 2 and listasDatos {"A","B"}, where "A" holds one internal
     * duplicate of count 3 and "B" holds none. This yields the duplicate message with count 2, the
     * internal header, and one internal message with count 3 and list "A".
     */
    private void procesarDuplicados(ProveedorMensajes proveedorMensajes, String[] listasDatos) throws ExcepcionErroresExcedidos {

        // si hay duplicados
        if (duplicados.isEmpty() == false) { // hay duplicados
            AyudanteMensajes mensajes = new AyudanteMensajes();

            for (InformacionDuplicado<UnidadInformacion> dDetalle : duplicados.values()) {
                UnidadInformacion detalle = dDetalle.getContenido();
                // A count of zero suppresses only this outer message; the entry's internal
                // duplicates are still reported below.
                if (dDetalle.getCuenta() > 0) {
                    mensajes.error(proveedorMensajes.obtenerMensajeDuplicado(detalle, dDetalle.getCuenta()));
                }
                if (listasDatos == null) {
                    continue;
                }
                for (String listaDatos : listasDatos) {
                    List<InformacionDuplicado<UnidadInformacion>> duplicadosInternos = dDetalle.obtenerListaDuplicadosInternos(listaDatos);
                    // A null result means that list has no internal duplicates. The header is
                    // repeated for each list that has some.
                    if (duplicadosInternos != null) { // si hay duplicados internos
                        mensajes.error(proveedorMensajes.obtenerEncabezadoInterno(detalle));
                        for (InformacionDuplicado<UnidadInformacion> dDetalleInterno : duplicadosInternos) {
                            UnidadInformacion detalleInterno = dDetalleInterno.getContenido();
                            mensajes.error(proveedorMensajes.obtenerMensajeDuplicadoInterno(detalleInterno, dDetalleInterno.getCuenta(), listaDatos));
                        }
                    }
                }
            }

            // This runs whenever the map was non-empty, so a block with the provider's heading is
            // added even if all counts were zero and no list had internal duplicates. If a call
            // here throws ExcepcionErroresExcedidos, the clears that follow are skipped.
            contextoErrores.addErrorDetalleAnexoValidacion(mensajes.getContenedorMensajes(), proveedorMensajes.obtenerEncabezado());
            duplicados.clear();
        }
        // Runs for every type, even when no duplicates were found, so each type starts with an
        // empty hash set.
        universoHashes.clear();
    }


}
