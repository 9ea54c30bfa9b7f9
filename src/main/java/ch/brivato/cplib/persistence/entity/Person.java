/*
 * Stores a person's name, surname, optional address, body weight and height with their units,
 * birthday in milliseconds and gender as an ORMLite entity. Age is derived from the birthday as a
 * difference of calendar years. equals and hashCode are built from the same value fields,
 * including that derived age, so separate rows with matching values count as equal. Gender and the
 * inherited fields are not compared.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;

import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Person entity with its properties.
 */
public class Person extends EntityObject {
    /**
     * The person's name.
     */
    @DatabaseField(canBeNull = false)
    protected String name;
    /**
     * The person's surname.
     */
    @DatabaseField(canBeNull = false)
    protected String surname;
    /**
     * The associated person address.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    protected Address address;
    /**
     * Body weight.
     */
    @DatabaseField
    protected double bodyWeight;
    /**
     * Body height.
     */
    @DatabaseField
    protected double bodyHeight;
    /**
     * Date of birth (milliseconds).
     */
    @DatabaseField
    protected long birthday;
    /**
     * Gender.
     */
    @DatabaseField
    protected boolean isMale;
    /**
     * Unit of the weight value.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    protected Uom bodyWeightUom;
    /**
     * Unit of the height value.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    protected Uom bodyHeightUom;


    /**
     * No-argument constructor, which ORMLite needs to create instances when reading rows.
     */
    public Person() {
        
    }
    
    /**
     * Takes surname first, then name, the reverse of the field order.
     */
    public Person(String surname, String name) {
        this.name = name;
        this.surname = surname;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
    
    public double getBodyWeight() {
        return bodyWeight;
    }

    public void setBodyWeight(double weight) {
        this.bodyWeight = weight;
    }

    public double getBodyHeight() {
        return bodyHeight;
    }

    public void setBodyHeight(double bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public long getBirthday() {
        return birthday;
    }

    /**
     * Milliseconds since the epoch, read back by getAge through Calendar. getAge treats 0 as no
     * birthday.
     */
    public void setBirthday(long milliseconds) {
        this.birthday = milliseconds;
    }
    
    /**
     * Counts calendar years only: current year minus birth year, with month and day ignored.
     * Someone born in December is therefore already counted a year older from January on. A
     * birthday of 0 gives age 0. The year is taken in the default time zone.
     */
    public long getAge() {
        long age = 0;
        if (this.birthday != 0) {
            Calendar now = Calendar.getInstance();
            int yearNow = now.get(Calendar.YEAR);
            // The same Calendar is reused: the current year is read first, then the calendar is
            // moved to the birthday to read the birth year.
            now.setTimeInMillis(this.birthday);
            age = yearNow - now.get(Calendar.YEAR); 
        }
        return age;
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean isMale) {
        this.isMale = isMale;
    }

    public Uom getBodyWeightUom() {
        return bodyWeightUom;
    }

    public void setBodyWeightUom(Uom bodyWeightUom) {
        this.bodyWeightUom = bodyWeightUom;
    }
    
    public Uom getBodyHeightUom() {
        return bodyHeightUom;
    }

    public void setBodyHeightUom(Uom bodyHeightUom) {
        this.bodyHeightUom = bodyHeightUom;
    }
    
    /**
     * Hashes exactly the fields that equals compares, so equal persons hash alike. Age is derived
     * from birthday and the clock, so it matches whenever birthdays match.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.getName())
            .append(this.getSurname())
            .append(this.getAddress())
            .append(this.getAge())
            .append(this.getBirthday())
            .append(this.getBodyHeight())
            .append(this.getBodyHeightUom())
            .append(this.getBodyWeight())
            .append(this.getBodyWeightUom())
            .hashCode();
    }
    @Override
    public boolean equals(final Object obj) {
       // The getClass check means an instance of a subclass is never equal to a plain Person.
       // Address and units are compared through their own equals. EqualsBuilder compares doubles
       // by their bit patterns.
       if (obj == this) return true;
        if (obj == null) return false;
        if(obj.getClass() != getClass()) {return false;}
        // The cast is safe here because the class check above has already passed.
        final Person other = (Person)obj;
              return new EqualsBuilder()
            .append(this.getName(), other.getName())
            .append(this.getSurname(), other.getSurname())
            .append(this.getAddress(), other.getAddress())
            .append(this.getAge(), other.getAge())
            .append(this.getBirthday(), other.getBirthday())
            .append(this.getBodyHeight(), other.getBodyHeight())
            .append(this.getBodyHeightUom(), other.getBodyHeightUom())
            .append(this.getBodyWeight(), other.getBodyWeight())
            .append(this.getBodyWeightUom(), other.getBodyWeightUom())
            .isEquals();
    }
}
