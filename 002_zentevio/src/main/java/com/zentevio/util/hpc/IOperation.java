package com.zentevio.util.hpc;

/**
 * A unit of work; anything it throws is recorded through RunContext.gotError.
 */
public interface IOperation<O> {
    /**
     * 具体执行逻辑
     * @return 执行的结果
     */
    O doIt() throws HpcException;
}
