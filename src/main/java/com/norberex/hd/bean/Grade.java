/*
 * Four ints of a member grade: the grade, the current integral, minIntegral and nextIntegral.
 * Nothing here checks that integral lies between the bounds, and each field is 0 until set.
 */
package com.norberex.hd.bean;

/**
 * The member grade (1..6) and the integral the user has, with the bounds of the grade.
 */
public class Grade {

    private int grade;
    private int integral;
    private int minIntegral;
    private int nextIntegral;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getMinIntegral() {
        return minIntegral;
    }

    public void setMinIntegral(int minIntegral) {
        this.minIntegral = minIntegral;
    }

    public int getNextIntegral() {
        return nextIntegral;
    }

    public void setNextIntegral(int nextIntegral) {
        this.nextIntegral = nextIntegral;
    }
}
