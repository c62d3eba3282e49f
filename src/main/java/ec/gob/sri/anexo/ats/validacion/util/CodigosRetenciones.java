/*
 * Holds two lists of retention code strings, one per year label, filled once by the static
 * initializer when the class loads. Entries are compared as whole strings, so a code with a letter
 * suffix is a separate entry from its numeric base. The lists are public and mutable, so a change
 * made by any caller is seen by all.
 */
package ec.gob.sri.anexo.ats.validacion.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodigosRetenciones {

    /**
     * contains on these lists is a linear scan. The two years share some codes and differ in
     * others, so one list cannot stand in for the other.
     */
    public static final List<String> codigosRetencion2014 = new ArrayList<>();
    public static final List<String> codigosRetencion2015 = new ArrayList<>();

    static {

        // Códigos de retención de renta 2014
        codigosRetencion2014.addAll(Arrays.asList("303", "304", "308", "309", "319", "320", "323", "323A",
                "323B1", "323B2", "323C", "323D", "323E", "323F", "323G", "323J", "325", "327", "328", "329", "333",
                "334", "336", "337", "340", "341", "342", "343", "344", "345", "346", "347", "348", "349", "504", "505",
                "506", "507", "508", "509", "513", "520"));

        // Códigos de retención de renta 2015
        codigosRetencion2015
                .addAll(Arrays.asList("303", "304", "304A", "304B", "304C", "304D", "304E", "308", "309", "311", "312A", "314A", "314B", "314C",
                        "314D", "319", "320", "323", "323M", "323N", "323O", "323P", "323R", "325", "325A", "326", "327",
                        "327A", "328", "330", "330A", "331", "332A","332B","332C","332D","332E","332F","332G","332H","332I",
                        "333", "334", "335","336","337", "338", "339","340", "341", "342", "342A", "342B", "343A", "343B", "344",
                        "344A", "346A", "504", "504A", "504B", "504C", "504D", "504E", "504F", "504G", "504H", "504I", "504J",
                        "505","505A", "505B","505C","505D","505E","505F", "509", "509A", "513","513A", "520", "520A","520B",
                        "520C","520D","520E","520F","520G","521","522A","522B","522C","523A","523B","523C", "524"));
    }

}
