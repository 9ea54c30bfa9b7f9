/*
 * Models a unit of measure identified by name and symbol, together with its outgoing conversions
 * to other units. getConversion finds the conversion whose target equals a given unit and caches
 * hits in conversionMap. convert multiplies a value by that conversion's factor. The conversion
 * list and the cache share state, so every change to the list clears the cache. Equality and
 * hashing rest only on name and symbol.
 */
package ch.brivato.cplib.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Uom extends EntityObject {
	public static final String BAR = "Bar";
	public static final String PSI = "Pound-force per square inch";
	public static final String METER = "Meter";
	public static final String FEET = "Feet";
	public static final String FEET_INCH = "Feet Inch";
	public static final String CENTIMETER = "Centimeter";
	public static final String CELCIUS = "Degree Celsius";
	public static final String FAHRENHEIT = "Degree Fahrenheit";
	public static final String KILOGRAM = "Kilogram";
	public static final String POUND = "Pound";
	public static final String LITER = "Liter";
	public static final String CALORIE = "Kilo Calorie";
	public static final String CUBIC_FEET = "Cubic Feet";
	public static final String MINUTES = "Minutes";
	public static final String SECONDS = "Seconds";
	public static final String BEATSPERMINUTES = "Beats per minutes";
	
	@DatabaseField(canBeNull = false, index = true)
	protected String name;
	
	@DatabaseField(canBeNull = false, index = true)
	protected String symbol;
	
	/**
	 * ORMLite fills this with the UomConversion rows whose source column points to this unit.
	 */
	@ForeignCollectionField(eager = false, foreignFieldName = "source")
	protected Collection<UomConversion> conversions;
	
	/**
	 * Not persisted; caches lookups by target unit and is filled only on a hit.
	 */
	private Map<Uom, UomConversion> conversionMap;
	
	public Uom() {
		this.conversions = new ArrayList<UomConversion>();
		this.conversionMap = new HashMap<Uom, UomConversion>();
	}
	
	public Uom(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
		this.conversions = new ArrayList<UomConversion>();
		this.conversionMap = new HashMap<Uom, UomConversion>();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void addToConversions(UomConversion uomConversionFactor) {
		this.conversions.add(uomConversionFactor);
		conversionMap.clear();
	}

	public Collection<UomConversion> getConversions() {
		return conversions;
	}

	public void setConversions(Collection<UomConversion> conversions) {
		this.conversions = conversions;
		this.conversionMap.clear();
	}
	
	/**
	 * On a cache miss, scans the conversions in iteration order and caches and returns the first
	 * whose target equals targetUom. If none matches, it throws a RuntimeException. A later lookup
	 * of the same target reads the cache.
	 */
	public UomConversion getConversion (Uom targetUom) {
		if (conversionMap.get(targetUom) == null) {			
			for (UomConversion uc : getConversions()) {
				if (uc.getTarget().equals(targetUom)) {
					conversionMap.put(targetUom, uc);
					return uc;
				}
			}
			throw new RuntimeException("No conversion found: " + getName() + " --> " + targetUom.getName());
		} else {
			return conversionMap.get(targetUom);
		}
	}
	
	public BigDecimal convert(BigDecimal value, Uom targetUom) {
		// The same unit needs no factor. Otherwise, for a value of 2.5 and a stored factor of 4.0,
		// the result is 10.0. A missing conversion throws from getConversion.
		if (equals(targetUom)) {
			return value;
		} else {
			return value.multiply(new BigDecimal(getConversion(targetUom).getFactor()));
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o.getClass() != getClass()) return false;
		Uom o2 = (Uom)o;
		return new EqualsBuilder()
		.append(getName(), o2.getName())
		.append(getSymbol(), o2.getSymbol())
		.isEquals();
	}

	/**
	 * A Uom used as a key in conversionMap must keep its name and symbol unchanged, or lookups
	 * miss it.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
		.append(getName())
		.append(getSymbol())
		.hashCode();
	}
}
