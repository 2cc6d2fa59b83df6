/*
 * Holds static settings shared by the processing entry points: input and output file paths, plus
 * the index of the channel dimension and each structure's position along it. None of the fields is
 * final, so any code that can reach a field can change it for every later reader.
 */
package de.alvanix.fibsegmentationanalysis.processing;

public class ProcessingVariables {
    public static String microtubuliAnnotationSource = "/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/owncloud/Final_microtubule_annotations/High_Glucose/Cell_1_annotation.xml";
    public static String imgSource = "/home/user/tmp/fibSegmentation/owncloud/High_glucose_Cell_1_complete.tif";
    static String fullGranulaSource = "/home/user/ownCloud/3DAnalysisFIBSegmentation/Final_microtubule_annotations/High_Glucose/G64-2-1_HighGlucose 4x4x4nm_bin4.tif kept stack_cell1_Object Predictions_Full_SGs.tif";
    // image channel layout
    static boolean separateChannels = true;
    /**
     * The dimension that MatchFullGranulaNucleus slices with hyperSliceView; each channel constant
     * below is a position along it.
     */
    public static int channelDimension = 2;
    static int membraneChannel = 0;
    static int granulaChannel = 1;
    public static int originalChannel = 2;
    /**
     * Selects the plane that loadNucleusMask inverts into the nucleus mask.
     */
    static int nucleusChannel = 3;
    static int mitochondriaChannel = 4;
    static int centriolesChannel = 5;

    /**
     * Read by MatchGranulaMicrotubuli, which takes x, y and z from its first three columns as
     * float strings.
     */
    static String granulaCenterCSV = "/home/user/tmp/fibSegmentation/granula.csv";
    static String granulaFullDir = "/home/user/tmp/fibSegmentation/granula_full/";
    static String granulaMeshDir = "/home/user/tmp/fibSegmentation/granula_mesh/";
    static String granulaDir = "/home/user/tmp/fibSegmentation/granula/";
    /**
     * Written by MicrotubuliToCSV and read by MatchGranulaMicrotubuli. It ends in a separator
     * because file names are appended to it directly.
     */
    static String microtubuliDir = "/home/user/tmp/fibSegmentation/microtubuli/";
    static String microtubuliCSV = "/home/user/tmp/fibSegmentation/microtubuli.csv";
    public static String microtubulesIndexImg = "/home/user/tmp/fibSegmentation/microtubules.tif";
    public static String microtubulesMaskImg = "/home/user/tmp/fibSegmentation/microtubulesMask.tif";
    public static String microtubuliGranulaMatchingCSV = "/home/user/tmp/fibSegmentation/matchingMicrotubules.csv";
    public static String membraneGranulaMatchingCSV = "/home/user/tmp/fibSegmentation/matchingMembrane.csv";
    public static String nucleusGranulaMatchingCSV = "/home/user/tmp/fibSegmentation/matchingNucleus.csv";
    static String membraneCSV = "/home/user/tmp/fibSegmentation/membrane.csv";
    /**
     * The label image that MatchFullGranulaNucleus loads; each distinct pixel value becomes one
     * granule label.
     */
    public static String granulaIndexImg = "/home/user/Development/imagej/project/3DAnalysisFIBSegmentation/owncloud/Final_microtubule_annotations/High_Glucose/G64-2-1_HighGlucose 4x4x4nm_bin4_fullGranulaSeeded.tif";
}
