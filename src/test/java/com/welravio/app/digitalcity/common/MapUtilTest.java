package com.welravio.app.digitalcity.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapUtilTest {

	@Test
	public void distanceInMetresAndItsLabel() {
		// one degree of latitude, then one of longitude at 60 degrees north (half as long)
		assertEquals(111195, MapUtil.GetShortDistance(120, 30, 120, 31), 1);
		assertEquals(55597, MapUtil.GetShortDistance(10, 60, 11, 60), 300);
		assertEquals(0, MapUtil.GetShortDistance(116.4, 39.9, 116.4, 39.9), 0);
		assertEquals("850m", MapUtil.getDistanceString(850.2));
		assertEquals("1.2km", MapUtil.getDistanceString(1234));
	}
}
