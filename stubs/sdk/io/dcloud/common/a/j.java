package io.dcloud.common.a;

/*
 * Stand-in for the DCloud 5+ SDK interface ICore under its shrunk name io.dcloud.common.a.j,
 * with ICore.ICoreStatusListener as j.a_2: a(j) = onCoreInitEnd, a() = onCoreStop,
 * b(j) = onCoreReady.
 */
public interface j {

    interface a_2 {
        void a(j core);

        boolean a();

        void b(j core);
    }
}
