/*
 * Declares the build region and build target enums and exposes the current values: region Local
 * and target Production. Both are fixed by the static fields, with no setter.
 */
package net.torbetec.toybox;

public class ToyboxBuild {
    /**
     * ---------------------------------------------------
     * ビルド地域
     * ---------------------------------------------------
     */
    public enum BuildRegion {
        None,   // 不明
        Local,  // ローカル
        Global, // グローバル(USとか)
    }

    /**
     * ---------------------------------------------------
     * ビルドターゲット
     * ---------------------------------------------------
     */
    public enum Target {
        // DEBUG ------------------------------------------
        Debug(),
        Debug2(),
        Debug3(),
        Debug4(),
        Debug5(),
        Debug6(),
        Debug7(),
        Debug8(),
        Debug9(),
        Debug10(),
        Debug11(),
        Debug12(),
        Debug13(),
        Debug14(),
        /**
         * Constants carry no data, and ordinals follow declaration order, so values() gives
         * Debug18 directly after Debug14.
         */
        Debug18(),
        Debug19(),
        Debug20(),
        Debug21(),
        Debug22(),
        Debug23(),
        Debug24(),
        Debug25(),
        Debug26(),
        Debug27(),
        Debug28(),
        // ------------------------------------------------
        // DEVELOP
        // ------------------------------------------------
        Develop(),
        Develop2(),
        Develop3(),
        Develop4(),
        Develop5(),
        Develop6(),
        Develop7(),
        Develop8(),
        Develop9(),
        Develop10(),
        Develop11(),
        Develop12(),
        Develop13(),
        develop14(),
        Develop18(),
        Develop19(),
        Develop20(),
        Develop21(),
        Develop22(),
        Develop23(),
        Develop24(),
        Develop25(),
        Develop26(),
        Develop27(),
        Develop28(),
        // ------------------------------------------------
        // 外部公開用
        // ------------------------------------------------
        DevP(),
        DevP2(),
        DevP3(),
        Production(),
        ProductionGlobal(),
    }

    /**
     * Final, so getBuildRegion always returns Local.
     */
    private static final BuildRegion sBuildRegion = BuildRegion.Local;

    /**
     * Initialized to Production, and getTarget returns it.
     */
    private static Target sTarget = Target.Production;

    /**
     * Protected, so only this package and subclasses can read the region.
     */
    protected static BuildRegion getBuildRegion() {
        return sBuildRegion;
    }

    public static Target getTarget() {
        return sTarget;
    }
}
