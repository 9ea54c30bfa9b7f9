/*
 * Gives access to an apnea trend as an ApneaDive array; the nested Apnea record holds speeds,
 * heart rates and a data flag, all set to zero when built.
 */
package ch.brivato.cplib.persistence.entities;

public interface ApneaDive {
    public ApneaDive[] getApneaTrend();
    public void setApneaTrend(ApneaDive[] dives);

    class Apnea {
        short DescentSpeed, AscentSpeed;
        byte HasData;
        byte MaxHR, MinHR, AvgHR;

        Apnea() {
            DescentSpeed = 0;
            AscentSpeed = 0;
            HasData = 0;
            MaxHR = MinHR = AvgHR = 0;
        }
    }
}
