package com.brivolor.drmdlc.api;

import java.util.Date;

/**
 * Interface to Rights Info object, provides relevant rights information.
 */
public interface IDxRightsInfo {
  
  /**
   * Definitions of current rights status.
   */
  public enum RightsStatus {
    
    /**
     * Rights current time is before validity start time constraint.
     */
    FUTURE, 
    
    /**
     * Rights current time is within validity time constraint, or does not have validity time 
     * constraint.
     */
    VALID
    
  }
  
  /**
   * Returns current rights status.
   * 
   * @return Current rights status.
   */
  public abstract RightsStatus getStatus();

  
  /**
   * Indicates whether or not rights contain a time constraint.
   * 
   * @return True if rights contain a time constraint, otherwise, false.
   */
  public abstract boolean hasTimeConstraint();
  
  /**
   * If rights contain a time constraint, returns start time.
   * 
   * @return Start time of rights if they have a time constraint.
   */
  public abstract Date getStartTime();
  
  /**
   * If rights contain a time constraint, returns end time.
   * 
   * @return End time of rights if they have a time constraint.
   */
  public abstract Date getEndTime();
  
  /**
   * Indicates whether or not rights contain an interval constraint.
   * 
   * @return True if rights contain an interval constraint, otherwise, false.
   */
  public abstract boolean hasIntervalConstraint();
    
  /**
   * If rights contain an interval constraint, returns interval period in seconds.
   * 
   * @return Interval period in seconds if rights have an interval constraint.
   */
  public abstract long getIntervalPeriodInSeconds();
  
  /**
   * Indicates whether or not rights contain a count constraint.
   * 
   * @return True if rights contain a count constraint, otherwise, false.
   */
  public abstract boolean hasCountConstraint();  
    
  /**
   * If rights contain a count constraint, returns the initial count.
   * 
   * @return Initial count if rights have a count constraint.
   */
  public abstract long getInitialCount();
  
  /**
   * If rights contain a count constraint, returns the count left.
   * 
   * @return Count left if rights have a count constraint.
   */
  public abstract long getCountLeft();
  
}
