<#assign x = model.instanceNumber>
<#assign writeSize = model.writeBufferSize>
<#assign readSize = model.readBufferSize>
<#assign bcl = model.usesInterrupt("BCLI")>
/**
 * ${api}.c: SPI master driver for MSSP${x}, interrupt-driven.
 * Generated from the configuration of its mode.
 */

#include <xc.h>
#include "${api}.h"

static uint8_t ${api}_writeBuffer[${writeSize}];
static uint8_t ${api}_readBuffer[${readSize}];
static volatile uint16_t writeHead, writeTail, writeCount;
static volatile uint16_t readHead, readTail, readCount;
static volatile bool busy;
<#list model.initializers as init>

/**
 * ${init.name}<#if init.comment?has_content>: ${init.comment}</#if>
 * SPI clock: ${init.getAdditionalSettingOption("frequency")!""}
 */
void ${api}_${init.name}(void)
{
<#list init.registerValues as register, value>
    ${register} = ${value};
</#list>
    writeHead = writeTail = writeCount = 0;
    readHead = readTail = readCount = 0;
    busy = false;
    PIR1bits.SSP${x}IF = 0;
    PIE1bits.SSP${x}IE = 1;
<#if bcl>
    PIR2bits.BCL${x}IF = 0;
    PIE2bits.BCL${x}IE = 1;
</#if>
}
</#list>

/* Sends the next queued byte, if any. */
static void ${api}_SendNext(void)
{
    busy = writeCount > 0;
    if (busy)
    {
        SSP${x}BUF = ${api}_writeBuffer[writeHead];
        writeHead = (writeHead + 1) % ${writeSize};
        writeCount--;
    }
}

uint16_t ${api}_WriteBlock(const uint8_t *data, uint16_t length)
{
    uint16_t queued = 0;
    PIE1bits.SSP${x}IE = 0;
    while (queued < length && writeCount < ${writeSize})
    {
        ${api}_writeBuffer[writeTail] = data[queued++];
        writeTail = (writeTail + 1) % ${writeSize};
        writeCount++;
    }
    if (!busy)
    {
        ${api}_SendNext();
    }
    PIE1bits.SSP${x}IE = 1;
    return queued;
}

uint16_t ${api}_ReadBlock(uint8_t *data, uint16_t length)
{
    uint16_t taken = 0;
    PIE1bits.SSP${x}IE = 0;
    while (taken < length && readCount > 0)
    {
        data[taken++] = ${api}_readBuffer[readHead];
        readHead = (readHead + 1) % ${readSize};
        readCount--;
    }
    PIE1bits.SSP${x}IE = 1;
    return taken;
}

void ${api}_StartStopISR(void)
{
    uint8_t received = SSP${x}BUF;
    PIR1bits.SSP${x}IF = 0;
    if (readCount < ${readSize})
    {
        ${api}_readBuffer[readTail] = received;
        readTail = (readTail + 1) % ${readSize};
        readCount++;
    }
    ${api}_SendNext();
}
<#if bcl>

void ${api}_BufferFullISR(void)
{
    SSP${x}CON1bits.WCOL = 0;
    PIR2bits.BCL${x}IF = 0;
}
</#if>
