/*
 * Immutable pair of login provider and age, built only through Builder. The provider becomes part
 * of the monthly spending key in AntiAddictionManager, and the age selects its limits.
 */
package com.talrator.common.antiaddiction;

/**
 * The logged-in user as the anti-addiction rules see them: login provider and age.
 */
public class UserData {
	private final String provider;
	private final int age;

	private UserData(Builder builder) {
		provider = builder.provider;
		age = builder.age;
	}

	public String getProvider() {
		return provider;
	}

	public int getAge() {
		return age;
	}

	public static class Builder {
		private final String provider;
		private final int age;

		public Builder(String provider, int age) {
			this.provider = provider;
			this.age = age;
		}

		public UserData build() {
			return new UserData(this);
		}
	}
}
