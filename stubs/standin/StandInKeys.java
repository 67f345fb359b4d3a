/*
 * Stand-in (not the real service): the stand-in server's halves of the test RSA key pairs whose
 * other halves the shipped settings carry. Generated once for tests; they are no real keys.
 */
package standin;

public final class StandInKeys {

    /** Reads what the game SDK encrypts with its appPubKey. */
    public static final String PELDADEX_REQUEST_PRIVATE =
            "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJ7yjSJhxnKdb6Tu549TqoabxgozPgLkTEeQPpK2QoRoMDSTDkJg08WzNwajj41hT1rQT/b6y14fNy0ts3RET/HO2tyewpwpwHiWYrnrJlfzeJQEy9AJYPNoF/r68Q5I5hA9j46mI/kwlFoL3RHdRKdoPbikOACKoDgVx3M2HjixAgMBAAECgYAAjXOnZkTdXOLLy8KD3WmRa6z1cXgCZIOhEfVGINdSgVy3VnjVSv1T4Ba9jlfA4qQ9Z43Uz1dVGBsJLFhsSIXPhIsz0ZY3Vy3wvF5b3smjByGAx6pnm6Bb/ucmVEFguyGhvq6rAMBkMN8BXS1zhq9H9N0dk5wMp583gah5abi+CQJBAOdBmBWv0tMiifT9jQvjZUHmjGsukRI/IpwpxY1GgGgEaG23ddBqexIatnKTBXu38ehCec6ZnqYD/9+n7V5CY6kCQQCv9FO+xhC5b99lCDRDoBUy0FpkvBehStxierAD1jlePZH/MT+p75sYfu/jGOI7KxJu560mjMC06g7VFntQOdHJAkB3M2tmOlPsetArlQpAB31pI6JbmQw0IJEBd9KZiK6lbyg47ajvvgMkCNrkYf4gkGdD9gf9Q1fwcP1SVqfWv1fJAkBSUweHv9X9XSlxdOg3J8QjVTal4RdRQNxiOzL1aJrIzBfuBVXbJZ80U9fbMj5PHrTuLPlniv1y5/vumSky/Qp5AkAewN6F4WBJQHyjXW1x6ddPt86nlrINEahWvuzoFwQWM+5RH96Ds6jirfhOob7eInb6I2tBTQ5uyKa/baZJcIZd";

    /** Encrypts answers that the game SDK reads with its appPrikey. */
    public static final String PELDADEX_RESPONSE_PUBLIC =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCa/jDeUdvw80EXIW03u+Qex9As5gtV8ElrcMdDvd8V3zLOgrexWmSG7g8Tzt2hUA9iMg4Ka0FGteYxFHtx7vcE82knayvZwIktlNvlau2MrU3Gw0DSqp0CXXySDg743UiRd3hI1FJfS0YwYbapLImE4GpYFqGbXm+zZX8uhohwyQIDAQAB";

    /** Reads what the channel SDK encrypts with its SERVER_PUBLIC_KEY. */
    public static final String CHANNEL_REQUEST_PRIVATE =
            "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKLBMEwaBtc56xmZJTXn9pzW7I+tr1/z2TTXQAH/McGpBX4VjdMALyf3SwyRu+48tUxmLc4II/cIqizD3vIaCUZo0AFByPjkD075aN0h6pT8IRAbW+bEEX3gQ81NCK5sF3mVu+kaoiM1jwcRT4l54crwMfe7dnDbbUPeuDJgaY/xAgMBAAECgYAVTIPmCafohZdbN7vzZIJU/xlhKiEfxPkhXaPuPvfDeLuTxv1S5hzFtaqYIABAiqhNMbf/1Pfj7bnbdtyXwUmCPFNlOS7tFIWtD3VPB9Wtm/9oNx8c/aQ4ZiZdPgOfKHOy2FXs3qDgfdqJSarQHDXbeGedIaLxZWGxxsqzYWQfOwJBAMBmXDmOGptoerM0FSrHPWGjYZYWwtzliya/D+8LvmLVi07Be5mS8VgT5ZWj+C3Jz/SO5qiGCiBt3of/iH/qo/MCQQDYjiIznGwCJ9WJ7/6R4k2KA4iBzDvGTTax2rkWYmOnclZFKg+F32NVP9EMgm1nMpIKe/5GzKvKl07CJgpFhQmLAkB2m2OFM54hadIiQRw/Z93mIAMbtGJiLLuQoj4fXjz6zqv3W/1nGhff9TwV+KQZDg09tQ5qm18IyNJjQlsSiEKTAkA2CEDAX+cTIp1FLXx3Kd/u77K/sBW6BMoA1nIYA7SZsw2TdEsrO/Gs859VX7WsahHGS+nGAItcoSQljRhDAE7BAkAUac6rdImoTqC8qqxb7YgSSXQzzPowh0EqVjUT3fubmKzP5nVFJZVFO3tOQq2BvoF1phKkdzkt8t45DGhoF2cJ";

    /** Encrypts answers that the channel SDK reads with its CLIENT_PRIVATE_KEY. */
    public static final String CHANNEL_RESPONSE_PUBLIC =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLqRoMOfMaYs+4v/MOZd5vhF7NewFMhZtb1EmKoQkZ+260WsLrunu0r4eWbeUoFl2uQHs9Mk0vlWHr4RDizYVW611jxvIDBzQDpLm/DveXgkdZGf6ltAlTY3kaFBqCT1HlE+BeqFSKz0XbPy7UDurNLFAxDddCnWSktvefMEdJaQIDAQAB";

    private StandInKeys() {
    }
}
